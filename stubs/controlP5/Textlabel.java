// Stand-in for the ControlP5 library (no registry here serves it): a line of text.
package controlP5;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import processing.core.PFont;

public class Textlabel extends Controller<Textlabel> {
  String text = "";
  Color colour = Color.WHITE;
  Font font;

  Textlabel(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Textlabel setText(String text) {
    this.text = text;
    if (window != null) window.repaint();
    return this;
  }

  public Textlabel setColorValue(int argb) {
    colour = new Color(argb, true);
    return this;
  }

  public Textlabel setFont(PFont font) {
    this.font = font.getFont();
    return this;
  }

  void draw(Graphics g) {
    g.setColor(colour);
    g.setFont(font);
    g.drawString(text, x, y + g.getFontMetrics().getAscent());
  }
}
