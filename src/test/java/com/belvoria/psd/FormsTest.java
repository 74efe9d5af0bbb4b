package com.belvoria.psd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import java.util.Map;

import org.junit.Test;

/** The contact form and the newsletter sign-up. */
public class FormsTest extends AppTest {

    View open(String row) {
        MainActivity main = startApp();
        tapDrawerRow(main, "Community");
        tapDrawerRow(main, row);
        return page(main).getView();
    }

    View contact() {
        View f = open("Contact Us");
        type(f, R.id.fname, " Dana ");
        type(f, R.id.lname, "Kovac");
        type(f, R.id.org, "Acme ");
        type(f, R.id.email, " dana@acme.example");
        type(f, R.id.cmnt, " Hello ");
        return f;
    }

    @Test
    public void contactSendsTheTrimmedFieldsAndClearsThem() {
        View f = contact();
        f.findViewById(R.id.submit).performClick();
        awaitRequest("setContact", 1);
        Map<String, String> sent = server.last("setContact").fields;
        assertEquals("Dana", sent.get("FirstName"));
        assertEquals("Acme", sent.get("Organization"));
        assertEquals("dana@acme.example", sent.get("EmailID"));
        assertEquals("Hello", sent.get("Comments"));
        assertEquals("Thank you for your message. We will get back to you soon.", alert());
        assertEquals("", text(f, R.id.fname) + text(f, R.id.org) + text(f, R.id.email) + text(f, R.id.cmnt));
    }

    @Test
    public void contactAsksForTheMandatoryFieldsThenAValidEmail() {
        View f = contact();
        type(f, R.id.org, "  ");
        type(f, R.id.email, "dana@");
        f.findViewById(R.id.submit).performClick();
        assertEquals("Please fill all mandatory fields!", alert());
        type(f, R.id.org, "Acme");
        f.findViewById(R.id.submit).performClick();
        assertEquals("E-mail address is not valid!", alert());
        idle();
        assertNull(server.last("setContact"));
    }

    @Test
    public void newsletterSignsUpWithTheChosenRegion() {
        View f = open("Newsletter");
        type(f, R.id.username, "lee.park@example.com");
        pick(f, R.id.region, 2);
        assertEquals("China", text(f, R.id.region));
        f.findViewById(R.id.enter).performClick();
        awaitRequest("joinNewsLatter", 1);
        assertEquals("lee.park@example.com", server.last("joinNewsLatter").fields.get("Email"));
        assertEquals("China", server.last("joinNewsLatter").fields.get("Region"));
        assertEquals("Thank you for signing up for our newsletter.", alert());
        assertEquals("", text(f, R.id.username) + text(f, R.id.region));
    }

    @Test
    public void newsletterChecksTheEmailAndKeepsARefusedOne() {
        View f = open("Newsletter");
        type(f, R.id.username, "lee.park@");
        f.findViewById(R.id.enter).performClick();
        assertEquals("E-mail address is not valid!", alert());
        idle();
        assertNull(server.last("joinNewsLatter"));
        for (int i = 1; i <= 2; i++) {
            type(f, R.id.username, "lee.park@example.com");
            f.findViewById(R.id.enter).performClick();
            awaitRequest("joinNewsLatter", i);
        }
        assertEquals("lee.park@example.com is already registered.", alert());
        assertEquals("lee.park@example.com", text(f, R.id.username));
    }
}
