/*
 * Holds fisheye lens geometry in pixels and derives values normalized to the image size or to the
 * lens radius. Every getter computes from the public fields on each call, so it follows any change
 * to them.
 */
package aat.pl.nms.Common;

public class FisheyeParameters
{

	public int Width;
	public int Height;
	public int CenterX;
	public int CenterY;
	public int Diameter;
	public int FocalLength;
	
    public double getRadius()
    {
        return Diameter/2.0;
    }

    /**
     * Equals 1 - getFish_focal(); a 1080 diameter with focal length 135 gives (540-135)/540 =
     * 0.75.
     */
    public double getFocalCenter()
    {
        return (getRadius() - FocalLength) / getRadius();
    }

    public double getFish_prop()
    {
        return (double)Height/(double)Width;
    }

    /**
     * For a 1920x1080 image with center x 960 and diameter 1080 this gives 0.5, and the x and y
     * radii below give 0.28125 and 0.5; a zero size gives Infinity or NaN rather than an
     * exception.
     */
    public double getFish_cx()
    {
        return (double)CenterX/(double)Width;
    }

    public double getFish_cy()
    {
        return (double)CenterY / (double)Height;
    }

    public double getFish_diameter()
    {
        return (double)Diameter / (double)Height;
    }

    public double getFish_radius_x()
    {
        return (double)Diameter / (double)Width / 2.0;
    }

    public double getFish_radius_y()
    {
        return (double)Diameter / (double)Height / 2.0;
    }

    public double getFish_focal() 
    {
    	return (double)FocalLength / getRadius();
    }
    
    public FisheyeParameters()
	{
	}
	
	public FisheyeParameters(int w, int h, int cx, int cy, int d, int fl)
	{
		Width = w;
		Height = h;
		CenterX = cx;
		CenterY = cy;
		Diameter = d;
		FocalLength = fl;
	}

    
}
