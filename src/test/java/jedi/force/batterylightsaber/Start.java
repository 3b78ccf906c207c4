/*
 * Goes through a whole session with Host, using the widget manager shadow configured here. The
 * printed text comes from the second set of views when widget_text_2 is visible, the case
 * WidgetTest shows for saber 4. png gives a view that has not been laid out a fixed 220 by 400
 * size before drawing it.
 */
package jedi.force.batterylightsaber;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: mvn test -Dtest=Start -Dlevel=45 -Dplugged=1
 * opens the main screen as the launcher does, adds the widget, sends one battery broadcast, prints
 * what the widget shows and writes target/main-screen.png and target/widget.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManagerShadow.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity main = host.launch();
        host.addWidget();
        // Integer.getInteger reads -D system properties and falls back to the default when one is
        // missing or not a number.
        host.battery(Integer.getInteger("level", 45), Integer.getInteger("plugged", 0));

        // Only one of the two text sets is visible at a time, so the other set's text would be
        // stale.
        boolean second = host.widget().findViewById(R.id.widget_text_2).getVisibility() == View.VISIBLE;
        System.out.println("Widget: " + host.widgetText(second ? R.id.widget_text_2 : R.id.widget_text)
                + " | " + host.widgetText(second ? R.id.widget_tip_2 : R.id.widget_tip));
        png(main.getWindow().getDecorView(), "target/main-screen.png");
        png(host.widget(), "target/widget.png");
    }

    private static void png(View view, String path) throws Exception {
        // A view that was never laid out has width 0, and createBitmap needs a positive size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 220, 400);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
