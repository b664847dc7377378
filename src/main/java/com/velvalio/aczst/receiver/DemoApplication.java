/*
 * Application subclass that holds in-memory car lists and one position index for the life of the
 * process. The three lists start empty, and each setter replaces the held reference. The getters
 * return that same list object, so a caller that changes the returned list changes what every
 * later caller sees.
 */
package com.velvalio.aczst.receiver;

import android.app.Application;
import android.util.Log;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.CarStatusInfo;
import com.velvalio.aczst.entity.CurrentCarStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DemoApplication extends Application {

    private List<CarStatusInfo> CarStatusInfoList = new ArrayList<CarStatusInfo>();
    
    private List<Car> AllCarList = new ArrayList<Car>();
    
    /**
     * Starts at 0 until setCarPositionForTree is called.
     */
    private int carPositionForTree;
    
    private List<CurrentCarStatus> CurrentCarStatusList = new ArrayList<CurrentCarStatus>();
    
    @Override
    public void onCreate() {  
    	// Logs the time before and after super.onCreate in milliseconds, so the gap between the
    	// two entries is how long it took.
    	Log.d("YYY", "start application at "+Calendar.getInstance().getTimeInMillis());
        super.onCreate();
    	Log.d("YYY", "end application at "+Calendar.getInstance().getTimeInMillis());

    }
    
    public List<CarStatusInfo> getCarStatusInfoList() {
		return CarStatusInfoList;
	}

	/**
	 * Stores the passed reference as is; passing null makes getCarStatusInfoList return null.
	 */
	public void setCarStatusInfoList(List<CarStatusInfo> carStatusInfoList) {
		CarStatusInfoList = carStatusInfoList;
	}

	public List<Car> getAllCarList() {
		return AllCarList;
	}

	public void setAllCarList(List<Car> allCarList) {
		AllCarList = allCarList;
	}

	public int getCarPositionForTree() {
		return carPositionForTree;
	}

	public void setCarPositionForTree(int carPositionForTree) {
		this.carPositionForTree = carPositionForTree;
	}

	public List<CurrentCarStatus> getCurrentCarStatusList() {
		return CurrentCarStatusList;
	}

	public void setCurrentCarStatusList(List<CurrentCarStatus> currentCarStatusList) {
		CurrentCarStatusList = currentCarStatusList;
	}
    
}
