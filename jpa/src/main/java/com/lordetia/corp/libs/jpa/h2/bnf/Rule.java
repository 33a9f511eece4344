/*
 * A grammar rule node that resolves its links from a rule map, autocompletes a Sentence and
 * accepts a BnfVisitor.
 */
package com.lordetia.corp.libs.jpa.h2.bnf;

import java.util.HashMap;

import org.h2.bnf.RuleHead;
import org.h2.bnf.Sentence;

public interface Rule {
    void setLinks(HashMap<String, RuleHead> ruleMap);

    boolean autoComplete(Sentence sentence);

    void accept(BnfVisitor visitor);
}
