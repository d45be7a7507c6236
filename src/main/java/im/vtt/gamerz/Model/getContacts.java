/*
 * Pairs a name with a phone string, both set only by the two-argument constructor.
 */
package im.vtt.gamerz.Model;

public class getContacts {
    private String name;
    private String phone;

    public getContacts() {

    }

    public getContacts(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
