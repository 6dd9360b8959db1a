/*
 * Builds the tree sheet, scroll wrap, ViewerContainer, ZoomView in onCreate, gives the container a
 * link back to its sheet and loads the intent's data as the picture.
 */
package app.zoom;

import android.os.Bundle;
import app.core.ui.BaseActivity;

/** Shows the picture of the intent's data in a zoomable view inside an open sheet */
public class ViewerActivity extends BaseActivity {
    public ZoomView zoomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SheetPanel sheet = new SheetPanel(this);
        sheet.mode = 3;
        sheet.state = 3;

        ViewerContainer container = new ViewerContainer(this);
        container.sheet = sheet;
        zoomView = new ZoomView(this);
        zoomView.controls = new ViewerControls();
        // With no data the view gets no drawable, which canZoom then reports as false.
        zoomView.setImageURI(getIntent().getData());

        container.addView(zoomView);
        sheet.contentView.getContentWrap().addView(container);
        setContentView(sheet);
    }
}
