/*
 * Callback receiving a clicked item's view and its position.
 */
package br.com.evvania.utils;

import android.view.View;

public interface CustomItemClickListener {
    public void onItemClick(View v, int position);
}
