/*
 * Robolectric tests that pin three rendering rules. The first is how an image element's box is cut
 * to the widget's bounds. The second is how hex colour strings with a trailing alpha pair become
 * ARGB ints. The third is which id strings animations produce. Each test builds the objects
 * directly, with no launcher and no server.
 */
package com.netease.leihuo.widget.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.WidgetSmallProvider;
import com.netease.leihuo.widget.sdk.provider.parser.ImageParser;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.AnimInfo;
import com.netease.leihuo.widget.sdk.util.ColorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    /** x, y, width, height that ImageParser gives an image of that box in a 100 x 100 widget. */
    private static float[] clip(float x, float y, float w, float h) {
        WidgetSmallProvider provider = new WidgetSmallProvider();
        provider.setWidth(100);
        provider.setHeight(100);
        // The anonymous MyView captures what the parser passes to setXY and setWH, so got holds x,
        // y, width and height in that order.
        float[] got = new float[4];
        MyView view = new MyView(RuntimeEnvironment.getApplication(), provider) {
            @Override
            public void setXY(float scale, float x, float y) {
                got[0] = x;
                got[1] = y;
            }

            @Override
            public void setWH(float scale, float w, float h) {
                got[2] = w;
                got[3] = h;
            }
        };
        JSONObject element = JSONObject.parseObject(String.format("{\"x\":%s,\"y\":%s,\"width\":%s,\"height\":%s}", x, y, w, h));
        // setLayout is the step under test; it reports the cut box only through the overridden
        // setters.
        new ImageParser(RuntimeEnvironment.getApplication(), null, 1, "e", 1f, provider).setLayout(view, element);
        return got;
    }

    @Test
    public void imagesAreClippedToTheWidget() {
        // The box -20..30 by -10..40 is cut at the left and top edges, so x and y become 0, the
        // width 30 and the height 40.
        assertArrayEquals(new float[]{0, 0, 30, 40}, clip(-20, -10, 50, 50), 0f);
        // The box 80..130 by 70..120 overruns the right and bottom edges. Its position stays, the
        // width becomes 100 - 80 = 20 and the height 100 - 70 = 30.
        assertArrayEquals(new float[]{80, 70, 20, 30}, clip(80, 70, 50, 50), 0f);
    }

    @Test
    public void colorsTakeTrailingAlpha() {
        // Six hex digits give an opaque colour (alpha FF). With eight digits the last pair is the
        // alpha, so 80 moves into the top byte.
        assertEquals(0xFF112233, ColorUtil.hexStr2Rgb("#112233"));
        assertEquals(0x80112233, ColorUtil.hexStr2Rgb("#11223380"));
    }

    @Test
    public void animationIdsNameTheLayoutGroups() {
        WidgetSmallProvider provider = new WidgetSmallProvider();
        // The provider's size appears in the image id but not in the text one. An unknown type
        // such as spin yields null rather than an id.
        assertEquals("swing_small_15_0_2", AnimInfo.getAnim(provider, JSONObject.parseObject(
                "{\"type\":\"image\",\"animations\":[{\"type\":\"swing\",\"angle\":15,\"duration\":2}]}")).getIdStr());
        assertEquals("clock_n_3", AnimInfo.getAnim(provider, JSONObject.parseObject(
                "{\"type\":\"text\",\"animations\":[{\"type\":\"clock\",\"negative\":true}]}")).getIdStr());
        assertNull(AnimInfo.getAnim(provider, JSONObject.parseObject("{\"animations\":[{\"type\":\"spin\"}]}")));
    }
}
