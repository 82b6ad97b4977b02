/*
 * Holds one named camera view: its grid layout, a name that toString returns for the spinner, and
 * one stream slot per cell, created as nulls and filled later. JsonPropertyOrder fixes the order
 * in which Jackson writes the three fields.
 */
package aat.pl.nms;

import Enums.ScreenDivision;

import aat.pl.nms.Device.NmsStream;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({"ViewName","division","stream"})
public class ViewObjectElement
{
        public ScreenDivision division=ScreenDivision.div1x1;
        public String ViewName="default";
        public List<NmsStream> stream;

        public ViewObjectElement()
        {
                this.stream = new ArrayList<>();

                stream.add(null);
        }

        public ViewObjectElement(int dimension)
        {
                this.stream = new ArrayList<>();

                for(int i=0;i<dimension;i++) {
                        stream.add(null);
                }
        }

        @Override
        public String toString(){
                return ViewName;
        }
}
