package zenbeno.in.letoilcontrol.model;

/**
 * One question and its answer, from faq/* in the Realtime Database.
 */
public class FAQ {

    private String q;
    private String a;

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }
}
