/*
 * Declares one decision call that takes an expression string and a data string and returns a
 * String.
 */
package com.peldadex.mtbp.hessian.service;

public  interface AccessDecisionService {
	public  String doDecision(String expression,String data);
}
