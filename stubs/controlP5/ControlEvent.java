// Stand-in for the ControlP5 library (no registry here serves it): only what HDRHolic calls.
package controlP5;

public class ControlEvent {
  final Controller<?> controller;

  ControlEvent(Controller<?> controller) {
    this.controller = controller;
  }

  public boolean isFrom(String name) {
    return controller.name.equals(name);
  }
}
