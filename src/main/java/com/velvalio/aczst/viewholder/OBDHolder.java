/*
 * Holds the single text view of one OBD list row.
 */
package com.velvalio.aczst.viewholder;

import android.widget.TextView;

public class OBDHolder {

	public TextView obd_dir;

}
