/*
 * Jackson binds three dash-prefixed JSON keys to public string fields and ignores any other keys
 * in the input.
 */
package com.belvoria.psd.crossword.Modal;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Puzzle {
    @JsonProperty("-number")
    public String number;
    @JsonProperty("-type")
    public String type;
    @JsonProperty("-solution")
    public String answer;
}
