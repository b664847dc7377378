/*
 * Holds the five text views of one OBD fault code list row.
 */
package com.velvalio.aczst.viewholder;

import android.widget.TextView;

public class OBDCodeHolder {

	    public TextView name;
	    public TextView description;
	    public TextView code;
	    public TextView type;
	    public TextView gz_type;
}
