/*
 * Holds one toolbar entry whose picture comes either from a drawable resource or from a path and
 * uri pair. The resource constructors decode the bitmap at once on the calling thread. The path
 * constructors store only the strings and leave the bitmap null until setImage is called.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

public class RegularToolbarItem extends QuasatroToolbarItem{
    private Bitmap image;

    private String path;

    private String uri;

    public Bitmap getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }


    public void setPath(String path) {
        this.path = path;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public RegularToolbarItem(int imageID, String name){
        super(name, QuasatroToolbar.MODE_SELECTABLE, 0);
        // decodeResource returns null if the resource cannot be decoded, and getImage then returns
        // null.
        this.image = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), imageID);
    }

    public RegularToolbarItem(int imageID, String name, int mode, int value){
        super(name, mode, value);
        this.image = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), imageID);
    }

    public RegularToolbarItem(String path, String uri, String name){
        // This form always uses MODE_INDIFFERENT and value 0; the resource form without a mode uses
        // MODE_SELECTABLE and 0.
        super(name, QuasatroToolbar.MODE_INDIFFERENT, 0);
        this.path = path;
        // The image stays null here, so a holder that draws getImage shows no bitmap until
        // setImage supplies one.
        this.uri = uri;
    }

    public RegularToolbarItem(String path, String uri, String name, int mode){
        // The caller chooses the mode, but the value is always 0.
        super(name, mode, 0);
        this.path = path;
        this.uri = uri;
    }
}
