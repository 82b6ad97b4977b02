/*
 * Saved form of a ViewObjectElement, holding its name, screen division and stream references,
 * written in the fixed order Name, Division, Streams. Null stream entries are kept as null, so
 * each stream keeps its slot position.
 */
package aat.pl.nms.Settings;

import Enums.ScreenDivision;

import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.ViewObjectElement;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({ "Name", "Division", "Streams" })
class ViewDivision {

	public ViewDivision() {

	}

	public ViewDivision(ViewObjectElement obj) {
		Name = obj.ViewName;
		Division = obj.division;
		Streams = new ArrayList<StreamView>();
		// A null stream array gives an empty Streams list.
		if (obj.stream != null) {
			for (NmsStream str : obj.stream) {
				if (str == null)
					Streams.add(null);
				else
					Streams.add(new StreamView(str));
			}
		}
	}

	public String Name;

	public ScreenDivision Division;

	public List<StreamView> Streams;

	public ViewObjectElement ToVideoObject() {
		ViewObjectElement obj = new ViewObjectElement();
		obj.ViewName = Name;
		obj.division = Division;
		obj.stream = new ArrayList<NmsStream>();
		// Positions are kept one for one: saved entries [a, null, b] give three slots, with the
		// middle slot empty.
		for (StreamView str : Streams) {
			if (str != null) {
				obj.stream.add(str.GetStream());
			} else {
				obj.stream.add(null);
			}
		}
		return obj;
	}
}
