/*
 * Plane geometry helpers that work on flat coordinate arrays laid out as x0, y0, x1, y1, and so
 * on, where numPoints counts array slots (two per vertex), not vertices. Each polygon loop pairs
 * the last vertex with the one at offset, so a polygon counts as closed without repeating its
 * first point. computeCentroid takes its scale factor from polygonArea, and getCentroid unboxes a
 * Float[] into a float[] before calling it.
 */
package de.teldatix.android.eyeguidecf.util;

public final class GeometryUtils {

	/**
	 * Calculates the angle between a point and a center in degrees (0 to 360).
	 */
	public static float getAngle(float pX, float pY, float cX, float cY) {
		double delta_x = cX - pX;
		double delta_y = cY - pY;
		// atan2 gets the x delta as its first argument, so the angle is measured from the y axis.
		// atan2 lies in -180..180 degrees, so 180 minus that lands in 0..360. Example: point (0,0)
		// and centre (0,10) give atan2(0,10)=0, so 180; point (10,0) and centre (0,0) give -90, so
		// 270.
		double radians = Math.atan2(delta_x, delta_y);
		return -((float) Math.toDegrees(radians) - 180f);
	}
	
	/**
	 * Shoelace formula, giving a signed area whose sign follows the winding order. Example: the
	 * square (0,0),(1,0),(1,1),(0,1) with numPoints 8 gives terms 0, 1, 1, 0, so add=2 and the
	 * area is 1.
	 */
	public static float polygonArea(float [] poly, int numPoints, int offset) {
    float add = 0;
    for (int p=offset; p<offset+numPoints; p+=2) {
      int x = p;
      int y = p+1;
      
      int nextx = p+2;
      int nexty = p+3;
      if (nexty >= offset+numPoints) {
    	nextx = offset; //back to the first point
        nexty = offset+1;
      }
      
      add += poly[nexty] * poly[x] - poly[nextx] * poly[y];
    }
    float ret = add / 2f;
    return ret;
	}
	
	public static boolean isInsideBounds(float left, float top, float right, float bottom, float x, float y) {
		return (Float.compare(left, x                ) <= 0 && Float.compare(x          , right) <= 0 && //left <= x <= right
				Float.compare(top , y                ) <= 0 && Float.compare(y          , bottom) <= 0); //top <= y <= bottom
	}
	
	/**
	 * Even-odd ray casting counts the edges that cross the horizontal line at the test y to the
	 * right of the test x, and an odd count means inside. Each edge is taken only when one end is
	 * at or below y and the other above it, so a vertex lying exactly on the ray is counted once.
	 */
	public static boolean isPointInPolygon(Float[] poly, int offset, int numPoints, float [] test, int testOffset) {
		  int x = testOffset;
		  int y = testOffset+1;
		  int counter = 0;

		  for (int p=offset; p<offset+numPoints; p+=2) {
		     int py = p+1;
		     int nextx = p+2;
		     int nexty = p+3;
		     if (nexty >= offset+numPoints) {
		    	 nextx = offset; //back to the first point
		    	 nexty = offset+1;
		     }
		     if (((Float.compare(poly[py],test[y])<=0 && Float.compare(poly[nexty],test[y])>0) ||
		          (Float.compare(poly[py],test[y])>0 && Float.compare(poly[nexty],test[y])<=0))) {
		    	 // t is the fraction along the edge at which it reaches the test y. The straddle
		    	 // test above guarantees that the two endpoint y values differ, so the divisor is
		    	 // never zero.
		    	 float t = (test[y] - poly[py])/(poly[nexty]-poly[py]);
		    	 if (Float.compare(test[x], t*(poly[nextx]-poly[p]) + poly[p])<0)
		    		 ++counter;
		     }
		  }

		  return (counter & 0x1)==1; //is odd
	}
	
	public static boolean isPointInPolygon(Float[] poly, int numPoints, float [] test) {
		return isPointInPolygon(poly,0,numPoints,test,0);
	}
	
	public static boolean isInsideBox(Float[] poly, int offset, float [] point, int pOffset) {
		//bounding box is at order of poly
		//{ 0: left, 1: top, 2: right, 3: bottom}
		return (isInsideBounds(poly[offset], poly[offset+1], poly[offset+2], poly[offset+3], point[pOffset], point[pOffset+1]));
	}
	
	/**
	 * This overload tests only the box held in poly[0..3] as left, top, right, bottom, with bounds
	 * inclusive; it reads no further polygon vertices.
	 */
	public static boolean isPointInPolygon(Float[] poly, float [] point) {
		return isInsideBox(poly, 0, point, 0);
	}
	
	public static float[] getCentroid(Float[] poly, int numPoints) {
		// Every entry is unboxed, so a null entry in poly throws a NullPointerException here.
		float[] point = new float[poly.length];
		for (int i=0;i<poly.length;++i) point[i] = poly[i];
		return computeCentroid(point,numPoints,0);
	}
	
	public static float[] computeCentroid(float [] poly, int numPoints, int offset) {
	  float[] centroid = {0, 0};
	  // If the area is zero (collinear points or fewer than three vertices), f becomes infinite
	  // and the result is infinite or NaN.
	  float f = (1f/(6f*polygonArea(poly,numPoints,offset))); //6*A
	  for (int p=offset; p<offset+numPoints; p+=2) {
	      int x = p;
	      int y = p+1;
	      
	      int nextx = p+2;
	      int nexty = p+3;
	      if (nexty >= offset+numPoints) {
	    	nextx = offset; //back to the first point
	        nexty = offset+1;
	      }
	      
	      // Using the signed area in f cancels the winding sign. Example: the unit square sums to
	      // (3,3), and with f=1/6 the result is (0.5,0.5).
	      float temp = poly[x] * poly[nexty] - poly[nextx] * poly[y];
	      centroid[0] += (poly[x] + poly[nextx]) * temp;
	      centroid[1] += (poly[y] + poly[nexty]) * temp;
	  }
  	  centroid[0] *= f;
	  centroid[1] *= f;
	  return centroid;
	}
}
