/*
 * Holds a picked image: its Uri, an orientation value, and whether it came from the camera or the
 * gallery.
 */
package tw.com.velnolia.app.ccfapp.imagepicker.model;

import android.net.Uri;

public class Image {
	
	public static int TYPE_CAMERA = 0;
	public static int TYPE_GALLERY = 1;
	
	public Uri mUri;
	public int mOrientation;
	public int mType;
	
	public Image(Uri mUri, int mOrientation, int mType){
		this.mUri = mUri;
		this.mOrientation = mOrientation;
		this.mType = mType;
	}

}
