/*
 * Orders parking lots by ascending time value from the current position; both arguments must be
 * ParkingLot instances, or ClassCastException is thrown.
 */
package com.norrerel.kapark.entity.comparator;

import com.norrerel.kapark.entity.ParkingLot;

import java.util.Comparator;

public class ParkingLotByTimeComparator implements Comparator<Object> {

	@Override
	public int compare(Object object1, Object object2) {
		if(object1 instanceof ParkingLot && object2 instanceof ParkingLot) {
			ParkingLot parking1 = (ParkingLot) object1;
			ParkingLot parking2 = (ParkingLot) object2;
			int parking1Time = parking1.getTimeValueFromCurrentPosition();
			int parking2Time = parking2.getTimeValueFromCurrentPosition();
			// For example, times 5 and 9 give -1, so the lot with time 5 sorts first; equal times
			// give 0.
			if(parking1Time < parking2Time)
				return -1;
			else if (parking1Time == parking2Time)
				return 0;
			else
				return 1;	
		} else {
			throw new ClassCastException();
		}
	}

}
