/*
 * Builds a numeric keypad: a display TextView above a table of ten digit buttons plus sign, clear
 * and enter buttons, arranged either in a wide three-row layout or in a long five-row one. The
 * entered value lives only in the display text, stored formatted as "[ 1,234 ]". getEnteredText
 * strips that formatting to recover the digits, and each key handler parses, changes and rewrites
 * the text through setEnteredNumber. Digit and clear presses are posted to the display's queue,
 * sign changes run directly, and enter calls the listener on a new background thread with both the
 * parsed number and the stripped text.
 */
package com.fenvetec.android_util.view.comp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvetec.android_util.R;

import java.text.DecimalFormat;

/**
 * A number pad with ten digit buttons and sign, clear and enter keys.
 * Default number format: ###,###,###
 */
public class NumberPad extends LinearLayout {
    /**
     * Layout choices for the constructor; any other style value is rejected with
     * IllegalArgumentException.
     */
    public static final int STYLE_WIDE = 0;
    public static final int STYLE_LONG = 1;
    /**
     * Any size other than SIZE_SMALL is treated as normal.
     */
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_NORMAL = 1;

    /**
     * Both colours start gray and are applied at the next display update, not when set.
     */
    private int negColor, posColor;

    private TextView enteredNumber;
    private RoundedButton[] numberButton;
    private RoundedButton signButton;
    private RoundedButton enterButton;
    private RoundedButton clearButton;
    private NumberPad.OnClickListener listener;
    private int style;
    private int size;
    /**
     * DecimalFormat pattern for the display. Its output must parse as a long once commas and
     * square brackets are removed and the ends trimmed; otherwise reads fall back to 0.
     */
    private String format;
    private int textFontSize;
    /**
     * Limit on the length of the stripped display text, counting a minus sign: at 7, "-123456"
     * blocks further digits.
     */
    private int maxChars;

    /**
     * Constructor: takes a context, a style and a size.
     *
     * @param context     Activity that the view is attached to
     * @param style       The style to use, wide or long.
     * @param size        The size to use, small or normal.
     */
    public NumberPad(Activity context, int style, int size) {
        super(context);

        negColor = Color.GRAY;
        posColor = Color.GRAY;

        this.style = style;
        this.size = size;
        this.format = "###,###,###";
        this.maxChars = 7;

        // Small pads use 15 for text size, all others 18.
        if (size == SIZE_SMALL) {
            this.textFontSize = 15;
        } else {
            this.textFontSize = 18;
        }
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        enteredNumber = new TextView(context);
        enteredNumber.setText("");
        enteredNumber.setTextSize(getTextFontSize());
        enteredNumber.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        enteredNumber.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams enlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        enlp.gravity = Gravity.CENTER_HORIZONTAL;

        this.addView(enteredNumber);
        numberButton = new RoundedButton[10];
        for (int i = 0; i < 10; i++) {
            numberButton[i] = new RoundedButton(context);
            numberButton[i].setText(String.valueOf(i));
            numberButton[i].setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            numberButton[i].setTextSize(getTextFontSize());

            final int n = i;//post callback requires this
            numberButton[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addNumber(n);
                }
            });

        }

        signButton = new RoundedButton(context);
        signButton.setText("+-");
        signButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        signButton.setTextSize(getTextFontSize());
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSign();
            }
        });

        enterButton = new RoundedButton(context);
        enterButton.setText(R.string.enter);
        enterButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        enterButton.setTextSize(getTextFontSize());
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs on a new thread, off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        submit();
                    }
                }).start();
            }
        });

        clearButton = new RoundedButton(context);
        clearButton.setText(R.string.clear);
        clearButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        clearButton.setTextSize(getTextFontSize());
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });



        TableLayout.LayoutParams tableLP = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tableLP.gravity = Gravity.CENTER_HORIZONTAL;

        // Must run after every button exists. It also rejects an unknown style, before the table
        // branch below is reached.
        updateSizing();
        if (style == STYLE_LONG) {
            this.addView(getLongTable(context), tableLP);
        } else if (style == STYLE_WIDE){
            this.addView(getWideTable(context), tableLP);
        } else {
            throw new IllegalArgumentException("Unhandled style " + style);
        }

        // Applies posColor to the still-empty display.
        setEnteredNumberColor(0);
    }

    /**
     * Takes effect at the next digit; longer text already shown is kept.
     */
    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }
    private int dp(int i) {
        return (int) (i * getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Width and height are raw pixel values passed to setWidth and setHeight; only the padding
     * goes through dp. Sign, enter and clear buttons get a height but no setWidth call.
     */
    private void updateSizing() {
        if (style == STYLE_LONG) {
            int x = dp(5);
            int y = dp(5);
            // Long style uses 50 px buttons, or 45 px when small.
            int w = 50;
            int h = 50;
            if (size == SIZE_SMALL) {
                x = dp(5);
                y = dp(5);
                w = 45;
                h = 45;
            }

            for (int i = 0; i < 10; i++) {
                numberButton[i].setPadding(x, y, x, y);
                numberButton[i].setTextSize(getTextFontSize());
                numberButton[i].setWidth(w);
                numberButton[i].setHeight(h);
            }
            signButton.setPadding(x, y, x, y);
            signButton.setTextSize(getTextFontSize());
            signButton.setHeight(h);

            enterButton.setPadding(x, y, x, y);
            enterButton.setTextSize(getTextFontSize());
            enterButton.setHeight(h);

            clearButton.setPadding(x, y, x, y);
            clearButton.setTextSize(getTextFontSize());
            clearButton.setHeight(h);
        } else if (style == STYLE_WIDE){
            // The wide style drops padding entirely and uses 55 px buttons, or 50 px when small.
            int x = dp(0);
            int y = dp(0);
            int w = 55;
            int h = 55;
            if (size == SIZE_SMALL) {
                x = dp(0);
                y = dp(0);
                w = 50;
                h = 50;
            }

            for (int i = 0; i < 10; i++) {
                numberButton[i].setPadding(x, y, x, y);
                numberButton[i].setTextSize(getTextFontSize());
                numberButton[i].setWidth(w);
                numberButton[i].setHeight(h);
            }
            signButton.setPadding(x, y, x, y);
            signButton.setTextSize(getTextFontSize());
            signButton.setHeight(h);

            enterButton.setPadding(x, y, x, y);
            enterButton.setTextSize(getTextFontSize());
            enterButton.setHeight(h);

            clearButton.setPadding(x, y, y, y);
            clearButton.setTextSize(getTextFontSize());
            clearButton.setHeight(h);
        } else {
            throw new IllegalArgumentException("Unhandled style " + style);
        }
    }

    public int getNegColor() {
        return negColor;
    }

    public void setNegColor(int negColor) {
        this.negColor = negColor;
    }

    public int getPosColor() {
        return posColor;
    }

    public void setPosColor(int posColor) {
        this.posColor = posColor;
    }

    /**
     * Builds three rows: 1 2 3 clear, 4 5 6 sign, then 7 8 9 0 enter. The spacer TextViews pad the
     * two shorter rows to five cells.
     */
    private TableLayout getWideTable(Context context) {
        TableLayout table = new TableLayout(context);
        table.setPadding(0, 0, 0, 0);
        table.setGravity(Gravity.CENTER_HORIZONTAL);

        TableRow row;
        LinearLayout.LayoutParams rowP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowP.gravity = Gravity.CENTER_HORIZONTAL;

        row = new TableRow(context);
        row.setPadding(0, dp(1), 0, dp(1));
        row.addView(numberButton[1]);
        row.addView(numberButton[2]);
        row.addView(numberButton[3]);
        row.addView(clearButton);
        row.addView(getSpace(context));
        table.addView(row, rowP);

        row = new TableRow(context);
        row.setPadding(0, dp(1), 0, dp(1));
        row.addView(numberButton[4]);
        row.addView(numberButton[5]);
        row.addView(numberButton[6]);
        row.addView(signButton);
        row.addView(getSpace(context));
        table.addView(row, rowP);

        row = new TableRow(context);
        row.setPadding(0,dp(1),0,dp(1));
        row.addView(numberButton[7]);
        row.addView(numberButton[8]);
        row.addView(numberButton[9]);
        row.addView(numberButton[0]);
        row.addView(enterButton);
        table.addView(row, rowP);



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
     * Phone-style layout: three rows of digits, then sign, 0 and enter, then clear set between two
     * empty TextViews.
     */
    private TableLayout getLongTable(Context context) {
        TableLayout table = new TableLayout(context);
        table.setPadding(0, 0, 0, 0);
        table.setGravity(Gravity.CENTER);

        TableRow row1;
        TableRow row2;
        TableRow row3;
        TableRow row4;
        TableRow row5;
        TableLayout.LayoutParams ro1LP = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ro1LP.gravity = Gravity.CENTER_HORIZONTAL;

        row1 = new TableRow(context);
        row1.addView(numberButton[1]);
        row1.addView(numberButton[2]);
        row1.addView(numberButton[3]);
        table.addView(row1,ro1LP);

        row2 = new TableRow(context);
        row2.addView(numberButton[4]);
        row2.addView(numberButton[5]);
        row2.addView(numberButton[6]);
        table.addView(row2);

        row3 = new TableRow(context);
        row3.addView(numberButton[7]);
        row3.addView(numberButton[8]);
        row3.addView(numberButton[9]);
        table.addView(row3);


        row4 = new TableRow(context);
        row4.addView(signButton);
        row4.addView(numberButton[0]);
        row4.addView(enterButton);
        table.addView(row4);

        row5 = new TableRow(context);
        row5.addView(new TextView(context));
        row5.addView(clearButton);
        row5.addView(getSpace(context));
        table.addView(row5);

        return table;
    }

    /**
     * Recovers the raw value from the formatted display: "[ -1,234 ]" becomes "-1234", and the
     * initial empty text gives "". The "[" is escaped because replaceAll takes a regular
     * expression.
     */
    private String getEnteredText() {
        return enteredNumber.getText().toString().replaceAll(",", "").replaceAll("]", "").replaceAll("\\[", "").trim();
    }

    /**
     * Returns 0 for empty or unparseable text, the same value as a real zero.
     */
    private long getEnteredNumber() {
        long l = 0;
        String str = getEnteredText();
       if (str.trim().length() != 0) {
            try {
                l = Long.parseLong(str);
            } catch (Exception e) {
                //not a number;
            }
        }
        return l;
    }

    /**
     * Runs on the enter thread. It passes both the parsed value and the stripped text, so an empty
     * display gives 0 and "".
     */
    private void submit() {
        long n = getEnteredNumber();
        String str = getEnteredText();
        if (listener != null) {
            listener.submit(n, str);
        }
    }

    public void setOnClickListener(NumberPad.OnClickListener listener) {
        this.listener = listener;
    }

    public NumberPad.OnClickListener getOnClickListener() {
        return listener;
    }

    /**
     * Posted to the display's queue so the read, change and write of its text happen on the UI
     * thread. Appending the digit and reparsing drops leading zeros: "[ 0 ]" gives "0", adding 5
     * gives "05", and the display shows "[ 5 ]". Once the stripped text reaches maxChars, the
     * digit is ignored.
     */
    private void addNumber(final int n) {
        enteredNumber.post(new Runnable() {
            public void run() {
                String str = getEnteredText();
                if (str.length() < maxChars  ) {
                    str = str.trim().concat( String.valueOf(n));
                    try {
                        long num = Long.valueOf(str);
                        setEnteredNumber(num);
                    } catch (Exception e) {
                        // An unparseable result, such as text from a custom format, resets the
                        // display to zero.
                        setEnteredNumber(0);
                    }
                }
            }
        });
    }

    /**
     * Sets the color used based on a check of the value.
     * @param i The value to check.
     */
    private void setEnteredNumberColor(long i) {
        // Zero counts as positive.
        if (i >= 0) {
            enteredNumber.setTextColor(posColor);
        } else {
            enteredNumber.setTextColor(negColor);
        }
    }

    private void setEnteredNumber(long n) {
        setEnteredNumberColor(n);
        // Zero is written directly, so it shows as "[ 0 ]" whatever the format.
        if (n == 0) {
            enteredNumber.setText("[ 0 ]");
        } else {
            // With the default pattern, 1234567 shows as "[ 1,234,567 ]".
            enteredNumber.setText("[ " + new DecimalFormat(format).format(n) + " ]");
        }
    }

    /**
     * Runs directly in the click callback rather than being posted. An empty display reads as 0
     * and becomes "[ 0 ]".
     */
    private void changeSign() {

        long num = getEnteredNumber();
        num = -1 * num;
        setEnteredNumber(num);
    }

    public String getFormat() {
        return format;
    }

    /**
     * Affects only later updates; the current text is not reformatted.
     */
    public void setFormat(String newFormat) {
        format = newFormat;
    }

    /**
     * Posted like addNumber, so it is queued after any pending digit updates.
     */
    private void clear() {
        enteredNumber.post(new Runnable() {
            public void run() {
                setEnteredNumber(0);
            }
        });
    }

    /**
     * When a number is entered
     */
    public static interface OnClickListener {
        void submit(long number, String text);
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    /**
     * Also resizes the display and reapplies sizes to every button through updateSizing.
     */
    public void setTextFontSize(int textFontSize) {
        this.textFontSize = textFontSize;
        enteredNumber.setTextSize(textFontSize);
        updateSizing();
    }

    public int getStyle() {
        return style;
    }


    /**
     * Applies the flag to every button and to the display as well as to the layout itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        for (final Button b: numberButton){
            b.setEnabled(enabled);
        }
        clearButton.setEnabled(enabled);
        enterButton.setEnabled(enabled);
        signButton.setEnabled(enabled);
        enteredNumber.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
