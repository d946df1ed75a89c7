// Stand-in for the host platform's spread F7 fill-back arguments: the cell and the item the user picked.
package kd.bos.form.spread;

public class F7ItemFillBackArgs {
    private int r;
    private int c;
    private long id;
    private String name;
    private String number;

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
