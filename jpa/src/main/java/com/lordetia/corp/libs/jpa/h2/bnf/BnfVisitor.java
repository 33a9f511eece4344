/*
 * Declares one callback for each kind of BNF rule node, so that code can walk a Rule tree without
 * knowing its concrete classes.
 */
package com.lordetia.corp.libs.jpa.h2.bnf;

import java.util.ArrayList;

public interface BnfVisitor {

    void visitRuleElement(boolean keepName, String name, Rule link);

    void visitRuleRepeat(boolean comma, Rule rule);

    void visitRuleFixed(int type);

    void visitRuleList(boolean or, ArrayList<Rule> list);

    void visitRuleOptional(Rule rule);

}
