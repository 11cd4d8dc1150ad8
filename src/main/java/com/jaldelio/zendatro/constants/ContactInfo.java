/*
 * Public static contact strings readable anywhere; they are not final, so any code can reassign
 * them.
 */
package com.jaldelio.zendatro.constants;

public class ContactInfo {
    public static String phoneNumber = "5550100100";
    public static String facebookUrl= "https://www.facebook.com/ExampleCouncilPage";
    public static String pageName="ExampleCouncilPage";
}
