/*
 * Plain holder for four text fields of one item, filled through setters; toString gives a newline
 * followed by heading, sub-heading and footer joined with " : ", leaving the description out.
 */
package com.telvero.ml.bookaudiovideo;

public class AudioVideoBookItem {
    private String heading;
    public String subHeading;
    private String description;
    private String footer;

    public void setDescription(String desc) {
        description=desc;
    }

    public String getHeading() { return heading; }

    public void setHeading(String s) { heading = s; }

    public String getSubHeading() {
        return subHeading;
    }

    public void setSubHeading(String sh) {
        subHeading = sh;
    }

    public String getFooter () {
        return footer;
    }

    public void setFooter (String fr) {
        footer = fr;
    }

    @Override
    public String toString () {
        return "\n" + heading + " : " + subHeading + " : " + footer;
    }

}
