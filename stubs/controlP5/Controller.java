// Stand-in for the ControlP5 library (no registry here serves it): what its controllers share.
package controlP5;

import java.awt.Graphics;

public abstract class Controller<T extends Controller<T>> {
  final ControlP5 cp5;
  final String name;
  int x, y, width, height;
  ControlWindow window;

  Controller(ControlP5 cp5, String name) {
    this.cp5 = cp5;
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  public T setPosition(float x, float y) {
    this.x = (int) x;
    this.y = (int) y;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T setSize(int width, int height) {
    this.width = width;
    this.height = height;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T moveTo(ControlWindow window) {
    this.window = window;
    window.controllers.add(this);
    window.repaint();
    return (T) this;
  }

  boolean contains(int px, int py) {
    return px >= x && px < x + width && py >= y && py < y + height;
  }

  // A press of the pointer at px, inside the controller.
  void press(int px) {
  }

  abstract void draw(Graphics g);
}
