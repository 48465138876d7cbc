/*
 * Picks which of an array of located points lies nearest to a client position. The nested class
 * holds one point with its locality code and description. getDistance measures straight-line
 * distance on the raw latitude and longitude differences, and getClosest scans the array with it
 * to return the winning index.
 */
package ibase.webitm.bean;

public class GeolocationBean 
{
    // 2D Point with coordinates and its locality
    public static class TwoDCoordinates 
    {
    	protected double latitude;
        protected double longitude;
        protected String localityCode;
        protected String localityDescr;

        public TwoDCoordinates(double latitude, double longitude, String localityCode, String localityDescr) 
        {
            this.latitude = latitude;
            this.longitude = longitude;
            this.localityCode = localityCode;
            this.localityDescr = localityDescr;

        }

        //compute & return the distance between the client point and another point
        public static double getDistance(double clientLongitude, double clientLattitude,  TwoDCoordinates other) 
        {
        	// Parameters arrive longitude first, then latitude, and are paired here with the other
        	// point's matching axis.
        	double latitude1 = clientLattitude;
            double latitude2 = other.getLatitude();
            double longitude1 = clientLongitude;
            double longitude2 = other.getLongitude();

            double x = latitude1 - latitude2;
            double y = longitude1 - longitude2;
            // Example: client latitude 10 and longitude 20, other point 13 and 24, gives x = -3, y
            // = -4, dist = 5.
            double dist = Math.sqrt(x*x + y*y);
            return dist;
        }
        public double getLatitude() 
        {
            return latitude;
        }
        public double getLongitude()
        {
            return longitude;
        }
		public String getLocalityCode()
		{
			return localityCode;
		}
		public String getLocalityDescr()
		{
			return localityDescr;
		}
    }

    //Find the index of a point which is closest to the client point, -1 if none
    public int getClosest(double clientLongitude, double clientLattitude, TwoDCoordinates coordinateArray[]) 
    {
        // A null or empty array returns -1 without scanning.
        if(coordinateArray == null || (coordinateArray != null && coordinateArray.length == 0) )
        {
        	return -1;
        }
         
        // A min of -1 means no distance has been seen yet, since real distances are never
        // negative.
        double min = -1;
        int index = -1;

        for(int i = 0; i < coordinateArray.length; i++) 
        {
            TwoDCoordinates coordinates = coordinateArray[i];
            // Null entries are skipped, so an array of only nulls also returns -1.
            if(coordinates != null)
            {
            	double dist = TwoDCoordinates.getDistance(clientLongitude, clientLattitude, coordinates);
                // The comparison is strict, so ties keep the earliest index. Distances 5, 3, 3
                // give index 1.
                if(min < 0) 
                {
                    min = dist;
                    index = i;
                } 
                else if (dist < min) 
                {
                    min = dist;
                    index = i;
                }
            }
        }
        return index;
    }
}
