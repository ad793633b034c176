// Stand-in for the ControlP5 library (no registry here serves it): only what HDRHolic calls.
package controlP5;

public class ControlEvent {
  final String name;

  // The name of the controller that sends it.
  public ControlEvent(String name) {
    this.name = name;
  }

  public boolean isFrom(String name) {
    return this.name.equals(name);
  }
}
