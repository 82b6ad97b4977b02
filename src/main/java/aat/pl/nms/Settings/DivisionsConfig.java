/*
 * Converts the screen layouts in MainActivity.MyViewList to and from ViewDivision records so they
 * can be stored as DivisionsConfig.json. Save builds the records from the current view list, and
 * Initialize replaces that list with the layouts rebuilt by ToList.
 */
package aat.pl.nms.Settings;

import aat.pl.nms.MainActivity;
import aat.pl.nms.ViewObjectElement;

import java.util.ArrayList;
import java.util.List;

public class DivisionsConfig {

	public DivisionsConfig() {

	}

	/**
	 * A null list gives an empty Divisions list rather than null, so the saved file holds an
	 * array.
	 */
	public DivisionsConfig(List<ViewObjectElement> list) {
		Divisions = new ArrayList<ViewDivision>();
		if (list != null) {
			for (ViewObjectElement e : list) {
				Divisions.add(new ViewDivision(e));
			}
		}
	}

	public List<ViewDivision> Divisions;

	/**
	 * A null Divisions, as read from a file without that property, yields an empty list.
	 */
	public List<ViewObjectElement> ToList() {
		List<ViewObjectElement> list = new ArrayList<ViewObjectElement>();
		if (Divisions != null) {
			for (ViewDivision e : Divisions) {
				list.add(e.ToVideoObject());
			}
		}
		return list;
	}

	public static boolean Save() {
		return Serializer.Save("DivisionsConfig.json", new DivisionsConfig(MainActivity.MyViewList));
	}

	public static DivisionsConfig Load() {
		return Serializer.Load("DivisionsConfig.json", DivisionsConfig.class);
	}

	public static boolean Initialize() {
		DivisionsConfig obj = Load();
		if (obj != null) {
			MainActivity.MyViewList = obj.ToList();
			return true;
		}
		return false;
	}
}
