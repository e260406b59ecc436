// A plain stand-in for the Cardboard VR SDK (a device SDK that no registry serves), with only the
// members the app calls.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;

/** Activity base for a CardboardView: passes resume and pause on to the view. */
public class CardboardActivity extends Activity {
    private CardboardView cardboardView;

    public void setCardboardView(CardboardView view) {
        cardboardView = view;
    }

    public CardboardView getCardboardView() {
        return cardboardView;
    }

    /** Called when the Cardboard trigger is pulled. */
    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cardboardView != null)
            cardboardView.onResume();
    }

    @Override
    protected void onPause() {
        if (cardboardView != null)
            cardboardView.onPause();
        super.onPause();
    }
}
