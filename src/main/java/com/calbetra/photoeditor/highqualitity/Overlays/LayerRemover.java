/*
 * A removal button overlay that is bound to one layer and its index. When the inflated trash
 * button is tapped, it reports that pair to a registered listener. Callers call setLayer before a
 * tap, and setListener to receive the event.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.ImageLayer;

public class LayerRemover extends RelativeLayout implements View.OnClickListener {
    private ImageButton trashButton;
    private LayerRemoveListener listener;
    protected ImageLayer layer;
    protected int layerIndex;
    public LayerRemover(Context context, AttributeSet attrs){
        super(context, attrs);
        View v = inflate(context, R.layout.view_remove_layer, this);
        trashButton = (ImageButton) v.findViewById(R.id.layer_remove_button);
        trashButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // With no listener set, a tap does nothing. Otherwise it reports whatever layer and index
        // were last passed to setLayer, which are null and 0 if setLayer was never called.
        if(listener != null){
            listener.onLayerRemoved(layer, layerIndex);
        }
    }
    public interface LayerRemoveListener{
        public void onLayerRemoved(ImageLayer layer, int index);
    }
    public void setLayer(ImageLayer layer,int index){
        this.layer = layer;
        this.layerIndex = index;
    }
    public void setListener(LayerRemoveListener listener){
        this.listener = listener;
    }
}
