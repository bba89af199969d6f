/*
 * Method subclass carrying login input: mail, password, a nullable Integer v and the caller's Loc.
 */
package com.tortador.model;

public class LoginReq extends Method {
    private String mail;
    private String password;
    /**
     * Boxed Integer, so it is null when not supplied rather than 0.
     */
    private Integer v;
    /**
     * Starts null, and stays null unless setLoc is called.
     */
    private Loc loc;

    public Loc getLoc() {
        return loc;
    }

    public String getMail() {
        return mail;
    }

    public String getPassword() {
        return password;
    }

    public Integer getV() {
        return v;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setV(Integer v) {
        this.v = v;
    }
}
