/*
 * Holds one menu entry's title, page id, page type and submenu status string. getName returns a
 * new map of these under the keys name, pid, type and submenu, which the row views read.
 */
package com.belvoria.psd.drawer;

import java.util.HashMap;

class SomeObject {
    public String name;
    public String pid;
    public String type;


    public String submenu;

    public SomeObject(String name,String submenu,String pid,String type) {
        this.name = name;
        this.submenu=submenu;
        this.pid=pid;
        this.type=type;
    }

    public HashMap<String, String> getName() {
        HashMap<String, String> menu=new HashMap<>();
        menu.put("name",this.name);
        menu.put("submenu",this.submenu);
        menu.put("pid",this.pid);
        menu.put("type",this.type);
        return menu;
    }
}
