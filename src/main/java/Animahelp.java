/*
 * Animates an arrow image that travels from point to point over a series of screen images, drawing
 * each frame into an offscreen buffer. init reads the '#'-delimited parameters Screens, Xs and Ys
 * into parallel arrays, loads every image under one MediaTracker ID and waits for them all. start
 * launches a thread whose run calls drawGraphic again and again. drawGraphic moves the arrow
 * toward each screen's target point and calls paint to redraw the background and current screen
 * under it. A mouse click suspends or resumes that thread, and reset swaps in new parameter
 * strings, reinitialises and restarts.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Date;

 public class Animahelp extends Applet implements Runnable
{

 
private int X, Y;                              
/**
 * Heights and widths of the arrow (gb) and of the first screen image (fb), filled in at the end of
 * init only if every image loaded.
 */
private int fbh, fbw, gbh, gbw;                 
protected int devmode = 1;
/**
 * Index of the current screen image; drawGraphic's loop sets it and drawBackground reads it.
 */
protected int screen; 
	 
private int ImgsNum;
private String s;
protected Image stator[];			               
private String statorParm[]; 
private int arrx[];          
private int arry[];																	
/**
 * Set to 1 after init first reads the applet parameters, so later init calls from reset keep the
 * strings reset supplied.
 */
private int once; 
private int demover = 1; 
private Date deadline = new Date(111,12,31); 


protected String statorParms;
protected String allXs;
protected String allYs; 
private Image orbitor;	 														 
private Image backGround;
protected Thread orbit = null;							
protected boolean cont_swirl = true;							
private int imagewidth, imageheight;					
private MediaTracker tracker;	                     
public void start()
{
   orbit = new Thread(this);
    orbit.start();
}

public void init()							
{ 
  int trackpos = 0;
  int i = 0;
  int lastpos = 0;
  
  String gphic = getParameter("BackGround");           

if(once == 0) {
    
      statorParms = new String(getParameter("Screens"));
      allXs = new String(getParameter("Xs"));
      allYs = new String(getParameter("Ys"));
      once = 1;

        // one image per '#' found after the first character
        i = 0;
	    // Example: "#a.gif#b.gif#" finds two later '#' marks, so ImgsNum is 2.
	    while ((trackpos = statorParms.indexOf("#", trackpos + 1)) >= 0)
          i = i + 1;
	    ImgsNum = i;
	    
    } else {
         trackpos = 0;
	    i = 0;
	    while ((trackpos = statorParms.indexOf("#", trackpos + 1)) >= 0)
          i = i + 1;
	    ImgsNum = i;
	    
     }

	    stator = new Image[ImgsNum];
	    statorParm = new String[ImgsNum];
	    arrx = new int[ImgsNum];
	    arry = new int[ImgsNum];
	    
	  trackpos = 0;
	
     lastpos = 0;
	  i = 0;
	  // Each entry is the text between two consecutive '#' marks, and text after the last '#' is
	  // dropped, so "#a.gif#b.gif#" gives {"a.gif", "b.gif"}. Xs and Ys use the same format with
	  // integers; more entries than screens would index past the arrays, and non-numeric text
	  // makes parseInt throw.
	  while ((trackpos = statorParms.indexOf("#", lastpos + 1)) >= 0)
     {               
         statorParm[i] = statorParms.substring(lastpos + 1, trackpos);
         i = i + 1;
         lastpos = trackpos;	       
     }
     trackpos = 0;
     
     lastpos = 0;
	  i = 0;
	  while ((trackpos = allXs.indexOf("#", lastpos + 1)) >= 0)
     {               
          String instr = allXs.substring(lastpos + 1, trackpos);
          arrx[i] = Integer.parseInt(instr);
          i = i + 1;
          lastpos = trackpos;	       
     }
     trackpos = 0;
     
     lastpos = 0;
	  i = 0;
	  while ((trackpos = allYs.indexOf("#", lastpos + 1)) >= 0)
     {               
          String instr = allYs.substring(lastpos + 1, trackpos);
          arry[i] = Integer.parseInt(instr);
          i = i + 1;
          lastpos = trackpos;	       
     }
     
     
       tracker = new MediaTracker(this);             

    String orb = getParameter("Arrow");

  backGround = getImage(getDocumentBase(), gphic);
  orbitor = getImage(getDocumentBase(), orb);
    
    for(i = 0;i < ImgsNum;i++)
	   stator[i] = getImage(getDocumentBase(), statorParm[i]);

    tracker.addImage(backGround, 0);
    tracker.addImage(orbitor, 0);
    for (i = 0; i < ImgsNum; i++)     
       tracker.addImage(stator[i], 0); 

    showStatus("Loading images...");							

    try
      {
        // Blocks until every image in group 0 has loaded or failed; an interruption is ignored and
        // loading checks continue.
        tracker.waitForID(0);                                   
      }
    catch (InterruptedException e)                              
      {
      ;
      }

// On any load error init returns before the size fields are set, leaving them 0.
if (tracker.isErrorID(0) == true)                           
    return;

  gbh = orbitor.getHeight(this);                           
  gbw = orbitor.getWidth(this);
  fbh = stator[0].getHeight(this);                           
  fbw = stator[0].getWidth(this);     
} 
public void stop()
	{
		if(orbit != null)
			orbit.stop();
			orbit = null;
	}
public boolean mouseDown(Event event,int x, int y)
	 {
      // In devmode the click position is shown, which gives coordinates to put in Xs and Ys.
      if(devmode == 1)                                
      showStatus("x=" + x + " y=" + y);            
        if(cont_swirl)		
        {
		      cont_swirl = false;
           orbit.suspend();
        } else
         {
          cont_swirl = true;
          orbit.resume();		
	    }
		
       return true;
   }

public boolean mouseOver(Event event, int x, int y)
   {
      return true;
   }

  
public void drawGraphic()
   {
    Graphics g;
    Image buffImg = null; 
    int stepCount = 50;
    Dimension dim = size(); 
    // buffImg is a fresh local set to null, so a new buffer is created on every call.
    if ((buffImg == null) || (imagewidth != dim.width) || (imageheight != dim.height))	  
         {
			        buffImg = createImage(dim.width, dim.height); 				
                
                imagewidth = dim.width;
                imageheight = dim.height;	
				
        	    
			}     
        // The arrow's first leg starts at the bottom centre; each later leg starts where the
        // previous one ended.
        int xi =  imagewidth / 2;
        int yi =  imageheight;				  
           
		while(cont_swirl)
       {
		  for(screen = 0;screen < ImgsNum;screen++)
		   { 
			 
			 int startx = xi;
			 int starty = yi;
			
			 // step size so the arrow reaches the target point in stepCount steps
			 float xm = (float)(arrx[screen] - startx) / stepCount;
			 float ym = (float)(arry[screen] - starty) / stepCount; 
			 // Squared length of the leg; frames continue while the squared distance covered is
			 // smaller. Example: start (100,200), target (150,100) gives xm=1, ym=-2 and
			 // dist=12500, reached after about 50 frames. If the target equals the start, dist is
			 // 0 and no frame is drawn.
			 int dist = (arry[screen] - starty) * (arry[screen] - starty) + (arrx[screen] - startx) * (arrx[screen] - startx);
				 
			 float fy = starty;
			  for(float fx = startx; dist > (fy - starty) * (fy - starty) + (fx - startx) * (fx - startx); fx += xm, fy += ym)
			     { 
				         xi = (int)fx;
                     yi = (int)fy;				          
 				         
                 		         
                      g = buffImg.getGraphics();
  				          // Puts the current screen's image into slot 0, the slot whose size init
  				          // read.
  				          stator[0] = getImage(getDocumentBase(), statorParm[screen]);
                      // paint lays down background and screen, the arrow goes on top, and the
                      // finished buffer is copied out in one drawImage, so a partly drawn frame
                      // never shows; the 50 ms sleep gives about 20 frames per second.
                      paint(g);
                      g.drawImage(orbitor, xi, yi, this);     
                      g.dispose();
                      g = getGraphics();
                      g.drawImage(buffImg,  0, 0, this);
                      g.dispose();
					       
                                         
                      try {Thread.sleep(50); } catch (InterruptedException e) {}	
            
					       
  		 }
			   				   
            // stop() here runs on the orbit thread itself, so the thread ends before screen is
            // incremented, and screen stays a valid index for drawBackground.
            if(screen == ImgsNum - 1)
			   {
               cont_swirl = false;
               this.stop();			      
            }      
			
 
        }
	 }
 
   }
   
public void paint(Graphics g)
	{
		Date d = new Date();
	   drawBackground(g);                                                
           if(demover == 1)
		          {
			         if(deadline.getTime() < d.getTime())
		            { 
                       // Days past the deadline (86400000 ms per day) become the font size: 0
                       // becomes 3, anything over 72 becomes 72, and even sizes choose white while
                       // odd ones choose black.
                       long freeze = ((d.getTime() - deadline.getTime()) / 86400000);
                       if(freeze  < 1)
                           freeze = 3;
                       if(freeze > 72)
                           freeze = 72;  
						             
                       if(freeze % 2 == 0)
                          setForeground(Color.white);
                       else 
                          setForeground(Color.black);

                       g.setFont(new Font("TimesRoman", Font.PLAIN, (int)freeze));
		                 g.drawString("Expired :-( ---> vendor.example", 40, 125);
			          }  
					        
		          }
		                	
	 }

public void drawBackground(Graphics g)
{
      g.drawImage(backGround, 0, 0, this); 
      // screen must be a valid index into stator when this runs.
      g.drawImage(stator[screen], 0, 0, this);		
}

public void run()
	{
  Dimension d = size();	  
  X = d.width / 2;		
  Y = d.height / 2;
	 while(true)
	   {		   
          drawGraphic();
       
      }
  	
	}
	
/**
 * The strings must be stored before init, because once init has run it counts and splits these
 * fields rather than the applet parameters; screen goes back to 0 before the new thread starts.
 */
public void reset(String screens, String xs, String ys)
 {
    statorParms = new String(screens);
    allXs = new String(xs);
    allYs = new String(ys);
    cont_swirl = false;
    this.stop();            
    cont_swirl = true;		

    init();
    screen = 0;

    this.start();	
 } 


}
