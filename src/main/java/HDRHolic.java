import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.ControlWindow;
import controlP5.Textlabel;

import processing.core.PApplet;
import processing.core.PImage;

public class HDRHolic extends PApplet {

//-----------------------------------------------------------------------------
//
//　Global Variables 
//
//-----------------------------------------------------------------------------
//　ControlP5
ControlP5 cp5;
ControlWindow controlWindow;
ControlWindow viewWindow;
Textlabel readmeText;

//　Image
PImage img0, img1, img2;
PImage writeImg;

//　Scope ratio
float scope_ratio = 5;

//　Speed ratio
final int low_scope_speed_ratio = 20;
final float low_average_speed_ratio = 0.1F;
final int high_scope_speed_ratio = 5;
final float high_average_speed_ratio = 0.1F;
/**
 * Only the low ratios are assigned in this class. With the defaults on a 1024x768 photo, the high
 * ones are never used.
 */
int scope_speed_ratio = low_scope_speed_ratio;
float average_speed_ratio = low_average_speed_ratio;

//　Number of Classification
final int max_lum_class = 30;
/**
 * A default of 15 means pixels whose classes differ by fewer than 15 count as "similar" in the
 * local average.
 */
int class_th = max_lum_class/2;

//　Tuning paramters
float a_value = 0.27F;
float gamma_u = 0.5F;
float gamma_n = 1;
float gamma_o = 0.5F;
float color_gain = 1;
final float delta=0.01F;

//　LUT for Inverse LDR Curve
float[] lut_u = new float[256];
float[] lut_n = new float[256];
float[] lut_o = new float[256];

//　Working buffer for HDR image
float[] hdr_img_r;
float[] hdr_img_g;
float[] hdr_img_b;

//　Viewer Information
int size_x = 1024;
int size_y = 768;
int view_width ,view_height ;


//-----------------------------------------------------------------------------
//
//　Processing Function ( setup() )
//
//-----------------------------------------------------------------------------
public void setup() {
  //　Initialize CanvasSize
  size(size_x,size_y);

  // Create ControlP5 instance
  cp5 = new ControlP5(this); 
  /*
  controlWindow = create ControlWindow
  　. hideCoordinates() --> Hide text representing the position of slider
  　. setBackground()   --> Background color of window
  */
  controlWindow = cp5.addControlWindow("Tunewindow",100,100,360,600)
  .hideCoordinates()
  .setBackground(color(40));
  
  /*
  create and setup Title
  　. setPosition(float, float) --> position of text (x,y)
  　. setColorValue(int)        --> color of text
  　. setFont(PFont)            --> font style of text
  　. moveTo(ControlGroup or ControlWindow) --> Belonging ControlGroup or ControlWindow
  */
  cp5.addTextlabel("guide")
  .setText("Guide:")
  .setPosition(40,40)
  .setColorValue(0xffffffff)
  .setFont(createFont("Georgia",20))
  .moveTo(controlWindow);
  
  /*
  readmeText = create and setup readme textlabel
  　. setText(String) --> text to show
  　. setPosition(float, float) --> position of text (x,y)
  　. setColorValue(int)        --> color of text
  　. setFont(PFont)            --> font style of text
  　. moveTo(ControlGroup or ControlWindow) --> Belonging ControlGroup or ControlWindow
  */
  readmeText = cp5.addTextlabel("label")
  .setText("Select an under exposed photo.")
  .setPosition(40,80)
  .setColorValue(0xffffffff)
  .setFont(createFont("Georgia",18))
  .moveTo(controlWindow);

  /*
  create and setup slider for gamma_u
  　. setRange(float,float)    --> slider range
  　. setPosition(float, float) --> position of slider (x,y)
  　. setSize(int,int)          --> slider size (width, height)
  　. moveTo(ControlGroup or ControlWindow) --> Belonging ControlGroup or ControlWindow
  */
  cp5.addSlider("gamma_u")
    .setRange(0,2)
    .setPosition(40,140)
    .setSize(200,29)
    .moveTo(controlWindow);
      
  /*
  create and setup slider for gamma_n
  */
  cp5.addSlider("gamma_n")
    .setRange(0,2)
    .setPosition(40,180)
    .setSize(200,29)
    .moveTo(controlWindow);
      
      
  /*
  create and setup slider for gamma_o
  */
  cp5.addSlider("gamma_o")
    .setRange(0,2)
    .setPosition(40,220)
    .setSize(200,29)
    .moveTo(controlWindow);
      
  /*
  create and setup slider for a_value
  */
  cp5.addSlider("a_value")
    .setRange(0,0.5F)
    .setPosition(40,300)
    .setSize(200,29)
    .moveTo(controlWindow);
      
  /*
  create and setup slider for color_gain
  */      
  cp5.addSlider("color_gain")
    .setRange(0,5)
    .setPosition(40,340)
    .setSize(200,29)
    .moveTo(controlWindow);
      
  /*
  create and setup slider for scope_ratio
  */       
  cp5.addSlider("scope_ratio")
    .setRange(0,20)
    .setPosition(40,380)
    .setSize(200,29)
    .moveTo(controlWindow);
      
  /*
  create and setup slider for class_th
  */
  cp5.addSlider("class_th")
    .setRange(0,max_lum_class)
    .setPosition(40,420)
    .setSize(200,29)
    .moveTo(controlWindow);

  /*
  create and setup saving button
  　. setPosition(float, float) --> position of button (x,y)
  　. setSize(int,int)          --> button size (width, height)
  　. moveTo(ControlGroup or ControlWindow) --> Belonging ControlGroup or ControlWindow
  */
  cp5.addButton("Save Image")
    .setPosition(40,500)
    .setSize(100,39)
    .moveTo(controlWindow);
  
  /*
  create and setup exit button
  */
  cp5.addButton("Exit")
    .setPosition(160,500)
    .setSize(100,39)
    .moveTo(controlWindow);
  
  /*
  select input image
  　. selectInput()
  */
  String path = selectInput();
  if(path == null){ exit(); return; }
  img0 = loadImage(path);
  // Each selectInput() call blocks until a file is chosen; a cancelled one ends the program. The
  // order under, normal, over must match lut_u, lut_n and lut_o in MakeHDR().
  readmeText.setText("Select a normal exposed photo.");
  path = selectInput();
  if(path == null){ exit(); return; }
  img1 = loadImage(path);
  readmeText.setText("Select an over exposed photo.");
  path = selectInput();
  if(path == null){ exit(); return; }
  img2 = loadImage(path);
  
  /*
  create writing buffer
  　. createImage(width,height,RGB)         --> image size ( width,height )
  　. RGB                                   --> image mode
  */
  writeImg = createImage(img0.width,img0.height,RGB);

  /*
  create HDR image and tone_mapping
  */
  MakeHDR();
  ToneMapping();
  readmeText.setText("Completed.");
  
  /*
  set viewer size
  */
  if(img0.width <= size_x && img0.height <= size_y){
  view_width = img0.width;
  view_height = img0.height;
  }
  else{
  // The larger ratio fits both sides in the canvas. For example, 2048x1536 gives ratio 2 and a
  // 1024x768 view.
  float ratio_x = (float) img0.width / size_x;
  float ratio_y = (float) img0.height / size_y;
  float ratio;
  if(ratio_x > ratio_y) ratio = ratio_x;
  else ratio = ratio_y;
  
  view_width = (int)(img0.width / ratio);
  view_height = (int)(img0.height / ratio);
  }

}


//-----------------------------------------------------------------------------
//
//　Controller Event ( controlEvent() )
//
//-----------------------------------------------------------------------------
public void controlEvent(ControlEvent event) {
  /*
  handle event from color_gain slider
  */
  if(event.isFrom("color_gain")){
    // Gamma and color gain shape the LUTs and HDR buffers, so the buffers are rebuilt here. draw()
    // then re-maps them on the next frame.
    MakeHDR();
  }

  /*
  handle event from gamma_u slider
  */
  if(event.isFrom("gamma_u")){
    MakeHDR();
  }

  /*
  handle event from gamma_n slider
  */
  if(event.isFrom("gamma_n")){
    MakeHDR();
  }

  /*
  handle event from gamma_o slider
  */
  if(event.isFrom("gamma_o")){
    MakeHDR();
  }
    
  /*
  handle event from save image button
  */
  if(event.isFrom("Save Image")){
    String path = selectOutput();//opens file chooser, null if cancelled
    if(path != null) writeImg.save(path);
  }
    
  /*
  handle event from exit button
  */  
  if(event.isFrom("Exit")){
    exit();
  }

}


//-----------------------------------------------------------------------------
//
//　Processing Function ( draw() )
//
//-----------------------------------------------------------------------------
public void draw(){
  // Tone mapping runs every frame, so a_value, scope_ratio and class_th take effect without an
  // event handler.
  ToneMapping();
  image(writeImg,0,0,view_width,view_height);
}


//-----------------------------------------------------------------------------
//
//　User Function ( MakeHDR() )
//
//-----------------------------------------------------------------------------
public void MakeHDR(){
  //　Make working HDR buffer
  hdr_img_r = new float[img0.height * img0.width];
  hdr_img_g = new float[img0.height * img0.width];
  hdr_img_b = new float[img0.height * img0.width];

  //　Load HDR image
  img0.loadPixels();
  img1.loadPixels();
  img2.loadPixels();
  
  
  /*
  Make LUT for Inverse RGB Curve
  */ 
  // The same curve is used for all color channels here.
  // In practice, each color channel tend to have different inherent curves
  // because of sensor characteristic.
  for(int i = 0 ; i < 256 ; i++){
    // The inverse gamma expands LDR codes back toward linear light. With gamma_u 0.5, i = 128 maps
    // to 255 * (128/255)^2 ≈ 64.25.
    lut_u[i] = 255 * pow( (float) i / 255 , 1/gamma_u);
  }

  for(int i = 0 ; i < 256 ; i++){
    lut_n[i] = 255 * pow( (float) i / 255 , 1/gamma_n);
  }
  
  for(int i = 0 ; i < 256 ; i++){
    lut_o[i] = 255 * pow( (float) i / 255 , 1/gamma_o);
  }
  

  /*
  Make HDR image
  */
  for(int i = 0 ; i < img0.width * img0.height ; i++){
    // get Pixel Value --> LDR unit
    int px_u = img0.pixels[i];
    int px_n = img1.pixels[i];
    int px_o = img2.pixels[i];
    
    // Apply Inverse RGB Curve --> HDR unit
    hdr_img_r[i] = lut_u[(int)red(px_u)] + lut_n[(int)red(px_n)]  + lut_o[(int)red(px_o)];
    hdr_img_g[i] = lut_u[(int)green(px_u)] + lut_n[(int)green(px_n)]  + lut_o[(int)green(px_o)];
    hdr_img_b[i] = lut_u[(int)blue(px_u)] + lut_n[(int)blue(px_n)]  + lut_o[(int)blue(px_o)];

    // Average and RGB Gain Offset
    hdr_img_r[i] = hdr_img_r[i] / 3 * color_gain;
    hdr_img_g[i] = hdr_img_g[i] / 3 * color_gain;
    hdr_img_b[i] = hdr_img_b[i] / 3 * color_gain;
    
  }
}


//-----------------------------------------------------------------------------
//
//　User Function ( ToneMapping() )
//
//-----------------------------------------------------------------------------
public void ToneMapping(){
  //　scope_radius = square root of (image size) x (scope_ratio in %)
  int scope_radius = (int)(sqrt(img0.height * img0.width) * scope_ratio / 100);
  int scope_step = scope_radius * scope_speed_ratio  / 100 + 1;
  // At average_speed_ratio 0.1, the same image gives (int)0.89 = 0. The local average is then
  // recomputed at every pixel.
  int average_radius = (int)(sqrt(img0.height * img0.width) * average_speed_ratio / 100);
  float local_average = 0;
  
  //　working buffers
  float[] lum = new float[img0.height * img0.width];
  float[] log_lum = new float[img0.height * img0.width];
  int[] lum_class = new int[img0.height * img0.width];
  float[] chroma_u =  new float[img0.height * img0.width];
  float[] chroma_v =  new float[img0.height * img0.width];


 // Convert to YUV color space ( BT.601 ... SDTV )
  for(int y = 0 ; y < img0.height ; y++){
    for(int x = 0 ; x < img0.width; x++){
      int idx = x + y*img0.width;
      lum[idx] = 0.30F * hdr_img_r[idx] + 0.59F * hdr_img_g[idx] + 0.11F * hdr_img_b[idx];
      
      // delta keeps log() finite for black pixels; a luminance of 0 gives log(0.01) ≈ -4.6.
      log_lum[idx] = log( (0.30F * hdr_img_r[idx] + 0.59F * hdr_img_g[idx] + 0.11F * hdr_img_b[idx]) / 256 +delta);     
      
      // These are the U and V chroma rows. They are kept in HDR units so they can be added back
      // after the luminance is mapped.
      chroma_u[idx] = -0.17F * hdr_img_r[idx] -0.33F * hdr_img_g[idx] + 0.5F * hdr_img_b[idx];
      chroma_v[idx] =  0.5F * hdr_img_r[idx] -0.42F * hdr_img_g[idx] - 0.08F * hdr_img_b[idx];

    } 
  }

 /*
 lum_class --> classification
 For efficiency, we don’t compute the logarithmic average every time when we move the 
 scope window to compare each pixels to the mean.
 So, we classify the pixel in to some of the groups.
*/     
  //　Get peak luminance
  int max_lum = (int)max(lum);
  
  
  /*
  Classify pixels
 */
  for(int y = 0 ; y < img0.height ; y++){
    for(int x = 0 ; x < img0.width; x++){
      int idx = x + y*img0.width;
      // Classes bucket luminance into bands relative to the peak. Only the class difference
      // matters in the test below.
      lum_class[idx] = (int)(lum[idx] / ((max_lum+1) / max_lum_class));
    } 
  }
  
  /*
   Tone-mapping
  // mapped luminance = luminance / local logarithmic average * a_value
  */
  int span = average_radius;
  for(int y = 0 ; y < img0.height ; y++){
    // The counter is reset per row, so the first pixel of every row computes a fresh average.
    span = average_radius;

    for(int x = 0 ; x < img0.width; x++){
      int idx = x + y*img0.width;
      float average_sum = 0;
      int average_count = 0;

      // Local Average Intensity
      // recomputed only every (average_radius + 1) pixels, otherwise the last value is reused
      if(++span > average_radius){
          span = 0;
          // The grid runs from -radius up to, but not including, +radius. With radius 44 and step
          // 9 that is offsets -44..37, at most 10x10 = 100 samples.
          for(int cy = y - scope_radius; cy < y + scope_radius ; cy += scope_step){
            for(int cx = x - scope_radius; cx < x + scope_radius; cx += scope_step){
              // Samples outside the image are skipped, so pixels near the border average fewer
              // points.
              if(cy < 0 || cy >= img0.height ) continue;
              if(cx < 0 || cx >= img0.width  ) continue;
              int scope_idx  = cx + cy * img0.width;
              // Only neighbours in a similar luminance class contribute. This keeps bright and
              // dark regions from pulling each other's average.
              if(abs(lum_class[idx] - lum_class[scope_idx]) < class_th){
                average_count++;
                average_sum += log_lum[scope_idx]; 
              }
            }
          }
        // exp of the mean log is the geometric mean of the selected luminances, which is the
        // "logarithmic average".
        // With no similar neighbour on the grid (always so at scope_ratio or class_th 0), the pixel
        // is its own surroundings.
        if(average_count == 0) local_average = exp(log_lum[idx]);
        else local_average = exp(average_sum / average_count);
      }
     
     
      // tone mapping 
      float L;
      // Luminance is divided by its local average and scaled by a_value. The average is taken of
      // lum/256, so a pixel equal to its surroundings maps to about 256 * a_value (69 at the default).
      L = lum[idx] / local_average * a_value  ;

      // This is the inverse YUV step, recombining the mapped luminance with the unscaled chroma.
      float r = L + 1.4F * chroma_v[idx];
      float g = L  - 0.34F * chroma_u[idx] - 0.71F * chroma_v[idx];
      float b = L  + 1.77F * chroma_u[idx];

      // Tone Mapping output
   writeImg.pixels[idx] = color(r,g,b);

    }
  }

  // updatePixels() is needed so image() in draw() shows the newly written pixel array.
  writeImg.updatePixels();
}


//-----------------------------------------------------------------------------
//
//　PApplet Initialization
//
//-----------------------------------------------------------------------------
static public void main(String args[]) {
  // The sketch name passed here must match this class name for PApplet to launch it.
  PApplet.main(new String[] { "--bgcolor=#FFFFFF", "HDRHolic" });
}
}
