/*
 * Holds the views of one warning history row: four text views, a SmartImageView and an image view
 * for the more indicator.
 */
package com.velvalio.aczst.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

public class WarnHistoryHolder {

	    public TextView title;
	    public TextView description;
	    public TextView description_status;
	    public TextView time;
	    public SmartImageView simage;
	    public ImageView more;

}
