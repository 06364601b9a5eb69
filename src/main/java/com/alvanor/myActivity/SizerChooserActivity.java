/*
 * Shows the size-picker layout and keeps the last tapped size as an index in a SizerChooser held
 * by the activity. Five buttons each overwrite that index with their own fixed value, so the most
 * recent tap wins.
 */
package com.alvanor.myActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alvanor.R;

public class SizerChooserActivity extends Activity {

    /**
     * Holds the chosen size index for this activity.
     */
    class SizerChooser
    {
        // Selected size index: 0 = S, 1 = M, 2 = L, 3 = XL, 4 = XXL
        int mysize;

        public void setMysize(int mysize) {
            this.mysize = mysize;
        }
    }

    SizerChooser mySize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sizer_chooser);
        // A new holder is made on every onCreate, so a recreated activity starts over. Its int
        // field defaults to 0, which reads as S before any tap.
        mySize =  new SizerChooser();


        // Each listener stores a fixed index. Tapping M then L leaves 2.
        findViewById(R.id.sizer_sI).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mySize.setMysize(0);
                    }
                }
        );
        findViewById(R.id.sizer_mI).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mySize.setMysize(1);
                    }
                }
        );
        findViewById(R.id.sizer_lI).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mySize.setMysize(2);
                    }
                }
        );
        findViewById(R.id.sizer_xlI).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mySize.setMysize(3);
                    }
                }
        );
        // XXL maps to 4, the highest index.
        findViewById(R.id.sizer_xxlI).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mySize.setMysize(4);
                    }
                }
        );
    }
}
