/*
 * Pairs each processor family constant with two ordered lists of resource ids, soxResIds and
 * soxPieResIds. Both lists are built once, when the constant is created.
 */
package com.dorvatro.editor.videolibrary;

import java.util.Arrays;
import java.util.List;

enum SoxArchitecture {

    /**
     * The lists differ in length between constants: ARM and MIPS hold one id each, X86 three and
     * UNKNOWN two. Callers should not assume a single entry.
     */
    ARM(new Integer[] {com.facebook.ads.R.anim.abc_slide_in_bottom},
            new Integer[] {com.facebook.ads.R.anim.abc_slide_in_top}),
    X86(new Integer[] {com.facebook.ads.R.anim.abc_slide_out_bottom, com.facebook.ads.R.anim.abc_slide_out_top, com.facebook.ads.R.anim.abc_slide_in_bottom},
            new Integer[] {com.dorvatro.editor.reversevideo.R.raw.sox_x86_pie, com.facebook.ads.R.anim.abc_slide_out_top, com.facebook.ads.R.anim.abc_slide_in_top}),
    MIPS(new Integer[] {com.facebook.ads.R.anim.abc_slide_in_bottom},
            new Integer[] {com.facebook.ads.R.anim.abc_slide_in_top}),
    UNKNOWN(new Integer[] {com.facebook.ads.R.anim.abc_slide_in_bottom, com.facebook.ads.R.anim.abc_slide_out_bottom},
            new Integer[] {com.facebook.ads.R.anim.abc_slide_in_top, com.dorvatro.editor.reversevideo.R.raw.sox_x86_pie});

    /**
     * Arrays.asList gives a fixed-size list backed by the array passed in, so add or remove
     * throws. Both fields are raw Lists, so each element must be cast to Integer on use.
     */
    public final List soxResIds;
    public final List soxPieResIds;

    SoxArchitecture(Integer[] soxResIds, Integer[] soxPieResIds) {
        this.soxResIds = Arrays.asList(soxResIds);
        this.soxPieResIds = Arrays.asList(soxPieResIds);
    }
}
