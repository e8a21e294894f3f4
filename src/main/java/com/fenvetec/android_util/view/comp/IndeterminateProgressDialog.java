package com.fenvetec.android_util.view.comp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenvetec.android_util.R;

/**
 * Performs a task while showing a spinner. The message is "please wait".
 */
public class IndeterminateProgressDialog extends ProgressDialog implements  DialogInterface.OnCancelListener{
    private AsyncTask<String, Void, Object> task;

    /**
     * Ctor.
     *
     * @param context activity that spawned the dialog
     */
    public IndeterminateProgressDialog(Context context){
        super(context);
        setup();
    }

    public void setTask (AsyncTask<String, Void, Object> task){
        this.task = task;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }

    @Override
    public void show() {
        super.show();
        if (this.task != null) {
            // An AsyncTask can execute only once, so showing the dialog a second time with the
            // same task throws. The task gets a null parameter array.
            this.task.execute((String[]) null);
        }
    }


    /**
     * Sets the dialog personality.
     */
    private void setup(){
        // The back key does not dismiss the spinner.
        setCancelable(false);
        setMessage(getContext().getResources().getText(R.string.pleaseWait) + "....");
        setIndeterminate(true);


    }

}
