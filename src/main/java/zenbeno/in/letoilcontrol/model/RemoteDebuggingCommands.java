/*
 * Groups eleven string values, from config to readWrite, each starting as the empty string, so
 * none is null unless null is assigned. The fields are public, so other code reads them directly.
 * Apart from getMood4, the class offers only setters.
 */
package zenbeno.in.letoilcontrol.model;

public class RemoteDebuggingCommands {
    public String config="";
    public String output="";
    public String group="";
    public String other="";
    public String mood1="";
    public String mood2="";
    public String mood3="";
    public String mood4="";
    public String version="";
    public String dimValue="";
    public String readWrite="";

    public void setConfig(String config) {
        this.config = config;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setMood1(String mood1) {
        this.mood1 = mood1;
    }

    public void setMood2(String mood2) {
        this.mood2 = mood2;
    }

    public void setMood3(String mood3) {
        this.mood3 = mood3;
    }

    public String getMood4() {
        return mood4;
    }

    public void setMood4(String mood4) {
        this.mood4 = mood4;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDimValue(String dimValue) {
        this.dimValue = dimValue;
    }

    public void setReadWrite(String readWrite) {
        this.readWrite = readWrite;
    }
}
