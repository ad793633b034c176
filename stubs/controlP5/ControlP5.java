// Stand-in for the ControlP5 library (no registry here serves it): only what HDRHolic calls.
package controlP5;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import processing.core.PApplet;

public class ControlP5 {
  final PApplet sketch;
  final Queue<ControlEvent> events = new ConcurrentLinkedQueue<ControlEvent>();

  public ControlP5(PApplet sketch) {
    this.sketch = sketch;
    // Events run on the sketch's animation thread, between frames and only after setup().
    sketch.registerPre(this);
  }

  public ControlWindow addControlWindow(String name, int x, int y, int width, int height) {
    return new ControlWindow(name, x, y, width, height);
  }

  public Textlabel addTextlabel(String name) {
    return new Textlabel(this, name);
  }

  public Slider addSlider(String name) {
    return new Slider(this, name);
  }

  public Button addButton(String name) {
    return new Button(this, name);
  }

  void send(ControlEvent event) {
    events.add(event);
  }

  // Called by Processing before each draw(): hands the queued events to the sketch's controlEvent().
  public void pre() {
    for (ControlEvent event; (event = events.poll()) != null; ) {
      try {
        sketch.getClass().getMethod("controlEvent", ControlEvent.class).invoke(sketch, event);
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
