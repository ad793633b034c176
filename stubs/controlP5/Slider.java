// Stand-in for the ControlP5 library (no registry here serves it): a horizontal slider bound to
// the sketch's field of the same name.
package controlP5;

import java.awt.Color;
import java.awt.Graphics;
import java.lang.reflect.Field;

public class Slider extends Controller<Slider> {
  static final Color BAR = new Color(0, 50, 90);
  static final Color FILL = new Color(0, 120, 170);
  final Field field;
  float min, max, value;

  Slider(ControlP5 cp5, String name) {
    super(cp5, name);
    try {
      field = cp5.sketch.getClass().getDeclaredField(name);
      field.setAccessible(true);
      value = field.getFloat(cp5.sketch);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  public Slider setRange(float min, float max) {
    this.min = min;
    this.max = max;
    return this;
  }

  boolean isInt() {
    return field.getType() == int.class;
  }

  // Sets the value from the pointer's place along the range and writes it into the sketch.
  void press(int px) {
    value = min + (max - min) * Math.max(0, Math.min(1, (px - x) / (float) width));
    try {
      if (isInt()) {
        value = Math.round(value);
        field.setInt(cp5.sketch, (int) value);
      } else {
        field.setFloat(cp5.sketch, value);
      }
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
    window.repaint();
    cp5.send(new ControlEvent(name));
  }

  void draw(Graphics g) {
    g.setColor(BAR);
    g.fillRect(x, y, width, height);
    g.setColor(FILL);
    g.fillRect(x, y, (int) (width * (value - min) / (max - min)), height);
    g.setColor(Color.WHITE);
    int baseline = y + height / 2 + g.getFontMetrics().getAscent() / 2;
    g.drawString(isInt() ? String.valueOf((int) value) : String.format("%.2f", value), x + 6, baseline);
    g.drawString(name, x + width + 6, baseline);
  }
}
