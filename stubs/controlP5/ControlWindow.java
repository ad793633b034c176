// Stand-in for the ControlP5 library (no registry here serves it): a separate window of controllers.
package controlP5;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ControlWindow extends JPanel {
  final List<Controller<?>> controllers = new CopyOnWriteArrayList<Controller<?>>();
  Controller<?> active;

  ControlWindow(String name, int x, int y, int width, int height) {
    setPreferredSize(new Dimension(width, height));
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        for (Controller<?> controller : controllers) {
          if (controller.contains(e.getX(), e.getY())) {
            active = controller;
            controller.press(e.getX());
          }
        }
      }

      public void mouseDragged(MouseEvent e) {
        if (active instanceof Slider) active.press(e.getX());
      }

      public void mouseReleased(MouseEvent e) {
        active = null;
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    JFrame frame = new JFrame(name);
    frame.add(this);
    frame.pack();
    frame.setLocation(x, y);
    frame.setVisible(true);
  }

  // This stand-in draws no coordinates.
  public ControlWindow hideCoordinates() {
    return this;
  }

  public ControlWindow setBackground(int colour) {
    setBackground(new Color(colour));
    return this;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    for (Controller<?> controller : controllers) {
      g.setFont(getFont());
      controller.draw(g);
    }
  }
}
