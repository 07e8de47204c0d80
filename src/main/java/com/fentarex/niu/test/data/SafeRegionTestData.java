/*
 * Builds a fixed in-memory list of three SafeRegion records, each with an id, name, address,
 * landmark, coordinates, radius, state 1 and a map path; nothing is read from storage.
 */
package com.fentarex.niu.test.data;

import com.fentarex.niu.entity.SafeRegion;

import java.util.ArrayList;
import java.util.List;

public class SafeRegionTestData {
	
	public static List<SafeRegion> getList() {
		List<SafeRegion> list = new ArrayList<SafeRegion>();
		
		//小区
		SafeRegion item = new SafeRegion();
		// The item is added before its setters run, which works because the list holds the same
		// object reference, so later setter calls still show up in the list.
		list.add(item);
		item.setZid("z_00001");
		item.setName("我的小区");
		item.setAddress("高新区金圣路2号");
		item.setLandmark("锦江之星酒店(南昌高新艾溪湖店)");
		item.setLat(28.691336);
		item.setLng(115.979564);
		item.setRadius(200);
		item.setState(1);
		item.setMap("/map/z_00001_1411976700.png");
		
		// 添加“青春家园”
        item = new SafeRegion();
        list.add(item);
        item.setZid("z_00002");
        item.setName("青春家园");
        item.setAddress("南京东路1299");
        item.setLandmark("青春家园-东门");
        item.setLat(28.688259);
        item.setLng(115.973828);
        item.setRadius(300);
        item.setState(1);
        item.setMap("/map/z_00002_1411976700.png");
        
		//学校
		item = new SafeRegion();
		list.add(item);
		item.setZid("z_00003");
		item.setName("我的学校");
		item.setAddress("南昌大学北校区");
		item.setLandmark("南昌大学北区图书馆");
		item.setLat(28.691221);
		item.setLng(115.944263);
		item.setRadius(300);
		item.setState(1);
		item.setMap("/map/z_00003_1411976700.png");

		return list;
	}
	
}
