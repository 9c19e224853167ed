package zenbeno.in.letoilcontrol.model;

/**
 * One icon of a plate face: its position (1 to 18) and its icon file name, such as
 * "02-01-08.png" or "Empty".
 */
public class PlateButton {

    private int position;
    private String name;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
