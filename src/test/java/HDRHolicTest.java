import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import controlP5.ControlEvent;
import processing.core.PConstants;
import processing.core.PImage;

public class HDRHolicTest {
  static final int W = 20;
  String savePath; // the save dialog's answer, null for Cancel
  /**
   * The override answers the save dialog with savePath, so no dialog opens; savePath stays null,
   * which means Cancel, until a test sets it.
   */
  final HDRHolic sketch = new HDRHolic() {
    public String selectOutput() {
      return savePath;
    }
  };

  @Before
  public void giveTheSketchARenderer() {
    // red(), green() and blue() in assertPixel go through sketch.g, so each test gets a W x W
    // renderer that has been through one beginDraw()/endDraw().
    sketch.g = sketch.createGraphics(W, W, PConstants.JAVA2D);
    sketch.g.beginDraw();
    sketch.g.endDraw();
  }

  // A W x W photo: the left half one colour, the right half another.
  PImage photo(int left, int right) {
    PImage img = sketch.createImage(W, W, PConstants.RGB);
    // i % W is the column: with W = 20, columns 0 to 9 take left and 10 to 19 take right.
    for (int i = 0; i < W * W; i++) img.pixels[i] = i % W < W / 2 ? left : right;
    return img;
  }

  // The three picks of setup(), then its merge and tone mapping.
  void load(PImage under, PImage normal, PImage over) {
    sketch.img0 = under;
    sketch.img1 = normal;
    sketch.img2 = over;
    // ToneMapping() writes its result into writeImg, and setup() never runs here, so it is created
    // by hand.
    sketch.writeImg = sketch.createImage(W, W, PConstants.RGB);
    sketch.MakeHDR();
    sketch.ToneMapping();
  }

  void loadGrey() {
    load(photo(sketch.color(64), sketch.color(64)), photo(sketch.color(128), sketch.color(128)),
        photo(sketch.color(255), sketch.color(255)));
  }

  // One channel merged through the inverse curves at the default gammas 0.5, 1 and 0.5.
  static float merged(int under, int normal, int over) {
    // Example: merged(64, 128, 255) = (255 * (64/255)^2 + 128 + 255) / 3 = (16.06 + 383) / 3,
    // about 133.0.
    return (255 * (float) Math.pow(under / 255.0, 2) + normal + 255 * (float) Math.pow(over / 255.0, 2)) / 3;
  }

  // Luminance over a local logarithmic average of neighbours just like it.
  static float mapped(float lum, float a) {
    // In a one-colour photo the local average equals lum. Example: mapped(255, 0.27) = 255 /
    // (0.996 + 0.01) * 0.27, about 68.4.
    return lum / (lum / 256 + 0.01f) * a;
  }

  void assertPixel(float r, float g, float b, int x, int y) {
    int px = sketch.writeImg.pixels[x + y * W];
    // A tolerance of 1 absorbs rounding to 8-bit channels.
    assertEquals(r, sketch.red(px), 1);
    assertEquals(g, sketch.green(px), 1);
    assertEquals(b, sketch.blue(px), 1);
  }

  @Test
  public void mergesThreeExposuresAndToneMaps() {
    load(photo(sketch.color(40, 20, 10), sketch.color(40, 20, 10)),
        photo(sketch.color(160, 90, 50), sketch.color(160, 90, 50)),
        photo(sketch.color(255, 200, 120), sketch.color(255, 200, 120)));
    float r = merged(40, 160, 255), g = merged(20, 90, 200), b = merged(10, 50, 120);
    float u = -0.17f * r - 0.33f * g + 0.5f * b, v = 0.5f * r - 0.42f * g - 0.08f * b;
    float l = mapped(0.30f * r + 0.59f * g + 0.11f * b, 0.27f);
    assertPixel(l + 1.4f * v, l - 0.34f * u - 0.71f * v, l + 1.77f * u, W / 2, W / 2);
  }

  @Test
  public void neighboursOfAFarLuminanceClassStayOutOfTheLocalAverage() {
    // Black on the left, white on the right: the first white column also samples the black one.
    PImage halves = photo(sketch.color(0), sketch.color(255));
    load(halves, halves, halves);
    // Column 10 is the first white column. It expects the all-white value, so the black column 9
    // adds nothing to its average.
    float l = mapped(255, 0.27f);
    assertPixel(l, l, l, W / 2, W / 2);
    // No neighbour is similar: the pixel is its own surroundings.
    sketch.class_th = 0;
    sketch.ToneMapping();
    // The same value with every neighbour excluded.
    assertPixel(l, l, l, W / 2, W / 2);
  }

  @Test
  public void changedGammaRebuildsTheMergeOnItsSlidersEvent() {
    loadGrey();
    sketch.gamma_u = 1;
    // With gamma_u = 1 the under curve is linear, so hdr_img_r[0] = (64 + 128 + 255) / 3 = 149
    // after the event.
    sketch.controlEvent(new ControlEvent("gamma_u"));
    assertEquals((64 + 128 + 255) / 3f, sketch.hdr_img_r[0], 0.01f);
  }

  @Test
  public void changedAValueShowsAfterTheNextDraw() {
    loadGrey();
    sketch.a_value = 0.135f;
    sketch.draw();
    float l = mapped(merged(64, 128, 255), 0.135f);
    assertPixel(l, l, l, 0, 0);
  }

  @Test
  public void saveImageWritesTheMappedPhotoUnlessTheDialogIsCancelled() throws Exception {
    loadGrey();
    // savePath is still null here, so this is the Cancel path, and it must not throw.
    sketch.controlEvent(new ControlEvent("Save Image"));
    File file = File.createTempFile("hdr", ".png");
    savePath = file.getPath();
    sketch.controlEvent(new ControlEvent("Save Image"));
    assertEquals(sketch.writeImg.pixels[0], sketch.loadImage(savePath).pixels[0]);
    file.delete();
  }
}
