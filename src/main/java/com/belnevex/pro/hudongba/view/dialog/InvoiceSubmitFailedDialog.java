/*
 * A plain Dialog with the default theme and no content of its own. Its protected constructor
 * limits creation to subclasses and this package.
 */
package com.belnevex.pro.hudongba.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class InvoiceSubmitFailedDialog extends Dialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    protected InvoiceSubmitFailedDialog(Context context) {
        super(context);
    }
}
