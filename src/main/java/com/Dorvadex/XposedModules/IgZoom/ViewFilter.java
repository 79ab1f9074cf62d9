/*
 * Tests a single view and answers whether it is accepted.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

interface ViewFilter {
    boolean accepts(View view);
}
