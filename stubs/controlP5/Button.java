// Stand-in for the ControlP5 library (no registry here serves it): a button that sends an event.
package controlP5;

import java.awt.Color;
import java.awt.Graphics;

public class Button extends Controller<Button> {
  Button(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  void press(int px) {
    cp5.send(new ControlEvent(name));
  }

  void draw(Graphics g) {
    g.setColor(Slider.BAR);
    g.fillRect(x, y, width, height);
    g.setColor(Color.WHITE);
    g.drawString(name, x + 6, y + height / 2 + g.getFontMetrics().getAscent() / 2);
  }
}
