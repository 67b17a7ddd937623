/*
 * Static helpers for PMD rules that match Java syntax-tree nodes: type and name nodes against a
 * Class, declarations against non-interface classes, and methods by name, parameter types and a
 * single thrown exception. isMethod pairs getParams results with isType checks in order.
 */
package net.aldadex.assira.rules.utils;

import java.util.List;

import net.sourceforge.pmd.lang.ast.Node;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTFormalParameter;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclarator;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTNameList;
import net.sourceforge.pmd.lang.java.ast.ASTType;

public final class ASTUtils {

	private ASTUtils() {
	}

	public static boolean isType(ASTType type, Class<?> clazz) {
		// Matches by resolved type, or by written text equal to the simple or qualified class
		// name, so unresolved code still matches.
		return type.getType() == clazz || clazz.getSimpleName().equals(type.getTypeImage()) || clazz.getName().equals(type.getTypeImage());
	}

	public static boolean isType(ASTName type, Class<?> clazz) {
		return type.getType() == clazz || clazz.getSimpleName().equals(type.getImage()) || clazz.getName().equals(type.getImage());
	}

	public static boolean isTypeClass(Node type) {
		return type instanceof ASTClassOrInterfaceDeclaration && !((ASTClassOrInterfaceDeclaration) type).isInterface();
	}

	public static boolean isMethod(ASTMethodDeclaration method, String name, Class<?>... params) {

		if (!name.equals(method.getMethodName())) {
			return false;
		}

		List<ASTFormalParameter> iparams = getParams(method);

		// A zero-length params array matches only methods without parameters.
		if (iparams.size() != params.length) {
			return false;
		}

		for (int i = 0; i < params.length; i++) {
			ASTType type = iparams.get(i).getTypeNode();
			if (!isType(type, params[i])) {
				return false;
			}
		}

		return true;
	}

	public static boolean throwsOne(ASTMethodDeclaration method, Class<? extends Throwable> exception) {

		final ASTNameList throwsList = method.getThrows();

		// Null means no throws clause; two or more exceptions also fail.
		if (throwsList == null || throwsList.jjtGetNumChildren() != 1) {
			return false;
		}

		ASTName node = (ASTName) throwsList.jjtGetChild(0);

		return isType(node, exception);
	}

	public static List<ASTFormalParameter> getParams(ASTMethodDeclaration method) {
		final ASTMethodDeclarator declarator = method.getFirstDescendantOfType(ASTMethodDeclarator.class);

		// Parameters come back in tree order, which isMethod pairs positionally with its Class
		// arguments.
		return declarator.findDescendantsOfType(ASTFormalParameter.class);
	}
}
