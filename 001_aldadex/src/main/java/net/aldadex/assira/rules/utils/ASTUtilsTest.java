/*
 * Runs a PMD rule built on ASTUtils.throwsOne over a source held in memory and checks which method
 * declarations it flags.
 */
package net.aldadex.assira.rules.utils;

import java.util.stream.Collectors;

import net.sourceforge.pmd.PMDConfiguration;
import net.sourceforge.pmd.PmdAnalysis;
import net.sourceforge.pmd.Report;
import net.sourceforge.pmd.RuleSet;
import net.sourceforge.pmd.RuleViolation;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.rule.AbstractJavaRule;

import org.junit.Assert;
import org.junit.Test;

public class ASTUtilsTest {

	/**
	 * A custom PMD rule: flags each method whose throws clause is exactly "throws Exception".
	 */
	public static class ThrowsOnlyExceptionRule extends AbstractJavaRule {

		public ThrowsOnlyExceptionRule() {
			setName("ThrowsOnlyException");
			setMessage("throws Exception");
		}

		@Override
		public Object visit(ASTMethodDeclaration node, Object data) {
			// Expected true only when Exception is the single thrown type, so two(), which also
			// lists IOException, is not flagged.
			if (ASTUtils.throwsOne(node, Exception.class)) {
				addViolation(data, node);
			}
			// Passing on to super.visit keeps the traversal going into the method's children.
			return super.visit(node, data);
		}
	}

	@Test
	public void throwsOneInRule() {
		String source = "class Sample {\n"
				+ "  void one() throws Exception {}\n"
				+ "  void two() throws java.io.IOException, Exception {}\n"
				+ "  void other() throws java.io.IOException {}\n"
				+ "  void none() {}\n"
				+ "}\n";

		PMDConfiguration config = new PMDConfiguration();
		// Incremental analysis is off so no cached result from an earlier run is used.
		config.setIgnoreIncrementalAnalysis(true);
		try (PmdAnalysis pmd = PmdAnalysis.create(config)) {
			pmd.files().addSourceFile(source, "Sample.java");
			pmd.addRuleSet(RuleSet.forSingleRule(new ThrowsOnlyExceptionRule()));
			Report report = pmd.performAnalysisAndCollectReport();

			Assert.assertEquals("[2]", report.getViolations().stream()
					.map(RuleViolation::getBeginLine).collect(Collectors.toList()).toString());
		}
	}
}
