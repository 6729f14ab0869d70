package com.pax.poslink.poslink;

import android.content.Context;

import com.pax.poslink.PosLink;

/**
 * Creates the PosLink that the peripheries use to hand a job to the terminal.
 */
public class POSLinkCreator {

    public static PosLink createPoslink(Context context) {
        return new PosLink(context);
    }
}
