/*
 * Serializable holder of string settings with preset defaults. The fixed serialVersionUID keeps
 * stored copies readable as long as changes to the class stay compatible.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

public class DefaultSettings implements Serializable {
    private static final long serialVersionUID = -7234017637172094311L;

    public String prefix = "";
    public String firstCode = "2";
    public String secondCode = "5";
    public String thirdCode = "3";
    public String fourthCode = "4";
    public String ratio = "2:3";
    public String mode = "0";
    public String suffix = "";
    public String fifthCode = "3";
}
