/*
 * Builds a centred table of equal-size buttons, one per label in row-major order, followed by an
 * empty spacer row. Clicking a button starts a new thread that passes its label to the
 * ButtonGrid.OnClickListener, so the listener runs off the UI thread. The font size is kept in a
 * field and reapplied, together with fixed 80 by 45 dp button sizes, by updateSizing whenever it
 * changes.
 */
package com.fenvetec.android_util.view.comp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * A grid of labelled buttons. A click reports the button's label to the
 * listener on a background thread.
 */
public class ButtonGrid extends LinearLayout {
    private int rows, cols;
    private RoundedButton[] button;
    private ButtonGrid.OnClickListener listener;
    private int textFontSize;

    /** Rows and columns are chosen from the number of labels */
    public ButtonGrid(Activity context, String[] labels) {
        // Delegates to the main constructor with dimensions derived from the label count, so its
        // size check always passes.
        this(context, getRows(labels), getCols(labels), labels);
    }

    /**
     * Prefers three columns, then two, else one: 9 labels give 3, 4 give 2 and 7 give 1. An empty
     * array yields 3.
     */
    public static int getCols(String[] labels) {
        return labels.length % 3 == 0 ? 3 : (labels.length % 2 == 0 ? 2 : 1);
    }

    /**
     * Pairs with getCols so that rows times cols equals the label count: 9 labels give 3 rows, 4
     * give 2, 7 give 7 and an empty array gives 0.
     */
    public static int getRows(String[] labels) {
        return labels.length % 3 == 0 ? labels.length / 3 : (labels.length % 2 == 0 ? labels.length / 2 : labels.length);
    }

    /**
     * Constructor: takes a context, the grid dimensions and the button labels.
     *
     * @param context     Activity that the view is attached to
     * @param rows        Number of rows
     * @param cols        Number of columns
     * @param labels      Labels for buttons, rows*cols of them
     */
    public ButtonGrid(Activity context, int rows, int cols, final String[] labels) {
        super(context);
        // Throws IllegalArgumentException when the labels cannot fill the grid exactly.
        if (labels.length != rows * cols) {
            throw new IllegalArgumentException("Number of labels should match cols*rows");
        }
        this.rows = rows;
        this.cols = cols;


        this.textFontSize = 18;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        button = new RoundedButton[rows * cols];

        for (int i = 0; i < button.length; i++) {
            button[i] = new RoundedButton(context);
            // The index text is replaced by the label a few lines below.
            button[i].setText(String.valueOf(i));
            button[i].setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            button[i].setTextSize(getTextFontSize());
            button[i].setText(labels[i]);

            // Captured per button so each click reports its own label.
            final String label = labels[i];
            button[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new thread is started per click, so the listener runs off the UI thread
                    // and rapid clicks can run it concurrently.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submit(label);
                        }
                    }).start();
                }
            });

        }

        TableLayout.LayoutParams tableLP = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tableLP.gravity = Gravity.CENTER;
        this.addView(getTable(context), tableLP);
        updateSizing();
    }

    /**
     * Places buttons row by row; with 3 columns, index col + cols * row maps row 1, column 2 to
     * button 5.
     */
    private TableLayout getTable(Context context) {
        TableLayout table = new TableLayout(context);
        table.setPadding(0, 0, 0, 0);
        table.setGravity(Gravity.CENTER);

        TableRow tableRow;
        TableLayout.LayoutParams lp;

        for (int row = 0; row < rows; row++) {
            tableRow = new TableRow(context);
            tableRow.setPadding(0, dp(0), 0, dp(0));
            lp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            for (int col = 0; col < cols; col++) {
                int item = col + (cols * row);
                tableRow.addView(button[item]);
            }
            table.addView(tableRow);
        }

        //add final row
        tableRow = new TableRow(context);
        tableRow.setPadding(0, dp(0), 0, dp(0));
        lp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // The last row holds only an empty TextView spacer below the buttons.
        tableRow.addView(getSpace(context), lp);
        table.addView(tableRow);

        return table;
    }
    private View getSpace(Context context) {
        return getSpace(context, 0,0,0,0);
    }

    private View getSpace(Context context, int left, int top, int right, int bottom) {
        TextView x = new TextView(context);
        x.setPadding(left, top, right, bottom);
        x.setText("");
        return x;
    }

    /**
     * Sizes pass through dp, so an 80 dp button is 120 px at density 1.5. Text size is reapplied
     * from textFontSize.
     */
    private void updateSizing() {
        //buttons
        int w = dp(80);
        int h = dp(45);
        for (final Button aButton : button) {
            aButton.setPadding(0, 0, 0, 0);
            aButton.setWidth(w);
            aButton.setHeight(h);
            aButton.setTextSize(getTextFontSize());
        }
    }

    /**
     * The click is dropped when no listener is set.
     */
    private void submit(String label) {
        if (listener != null) {
            listener.submit(label);
        }
    }

    /**
     * Overload taking ButtonGrid.OnClickListener; it leaves View's own click listener for the
     * layout untouched.
     */
    public void setOnClickListener(ButtonGrid.OnClickListener listener) {
        this.listener = listener;
    }

    public ButtonGrid.OnClickListener getListener() {
        return listener;
    }

    private int dp(int i) {
        return (int) (i * getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * When a button is clicked
     */
    public static interface OnClickListener {
        void submit(String selected);
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    /**
     * Reapplies the new size to every button at once.
     */
    public void setTextFontSize(int textFontSize) {
        this.textFontSize = textFontSize;
        updateSizing();
    }
}
