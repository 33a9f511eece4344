package com.lordetia.corp.libs.util.validation;

import com.lordetia.corp.libs.util.validation.constraints.NIF;

import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validador de documentos d'identificació (DNI, NIE i CIF) espanyols
 */
public class NIFValidator implements ConstraintValidator<NIF, String> {
    
    public static final String DEFAULT_MESSAGE = "com.lordetia.corp.libs.spring.validation.constraints.NIF.message";

	/**
	 * Indexed by the number modulo 23 to give the check letter.
	 */
	private static final String NIF_STRING_ASOCIATION = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String[] NIF_LETTERS = {"K","L","M","X","Y","Z"};
	/**
	 * First character in A-H, J-N, P-S, U, V or W, then seven digits, then a digit or a letter
	 * A-J.
	 */
	private static final Pattern CIF_PATTERN = Pattern.compile("[[A-H][J-N][P-S]UVW][0-9]{7}[0-9A-J]");
	private static final String CONTROL_ONLY_NUMBERS = "ABEH";
	private static final String CONTROL_SOLO_CHARACTERS = "KPQS";
	private static final String CONTROL_NUMBER_TO_CHARACTER = "JABCDEFGHI";
	
	private NIF annotation;
	
	@Override
    public void initialize(NIF annotation) {
		this.annotation = annotation;
    }
	
    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
		// Format
		if (value == null) {
			// Null is valid only when the annotation allows it.
			return annotation.nullable();
		}
		if (!(value.length() == 8 || value.length() == 9)) {
			return false;
		}
		
		// Identity type
		if (annotation.cif() && isCifValid(value)) {
			return true;
		}
		if (annotation.dni() && isDniValid(value)) {
			return true;
		}
		if (annotation.nif() && isNifValid(value)) {
			return true;
		}
		return false;
    }
	
	/**
	 * Comprueba si el numero de identificacion fiscal pasado por parametro es valido, es decir, es un NIF, NIE o CIF valido
	 * @param value El valor del documento a validar
	 * @return true si el documento es valido o false en caso contrario
	 */
	public static boolean isValid(String value) {
		// Null gives false here, since each check catches the exception; the instance check
		// decides null by nullable() instead.
		return isNifValid(value) || isDniValid(value) || isCifValid(value);
	}

	/**
	 * Comprueba si un DNI pasado por parametro es valido o no
	 * @param dni El DNI a comprobar
	 * @return true si el DNI es valido, false en caso contrario
	 */
	public static boolean isDniValid(String dni) {
		try{
			// Example: 12345678 % 23 is 14, and index 14 is Z, so "12345678Z" is valid; the letter
			// may be lowercase.
			String numericPart = dni.substring(0, 8);
			return (numericPart
					+ NIF_STRING_ASOCIATION.charAt(Integer.valueOf(numericPart)%23))
					.equalsIgnoreCase(dni);
		}catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Comprueba si un CIF pasado por parametro es valido o no
	 * @param cif El CIF a comprobar
	 * @return true si el CIF es valido, false en caso contrario
	 */
	public static boolean isCifValid(String cif) {
		int digito;

		try {
			if (!CIF_PATTERN.matcher(cif).matches()) {
				return false;
			}

			// Para el paso de calcular los pares, el primer digito que revisamos
			// es el 2. El Ultimo par es el 6.
			// Calculamos el valor de A.
			int parA = 0, nonB = 0, nn;
			for (int i = 2; i < 8; i += 2) {
				digito = Character.digit(cif.charAt(i), 10);
				if (digito < 0) {
					return false;
				}
				parA += digito;
			}

			// Para la suma "B", revisamos los impares:
			// Empezamos por el 1 y terminamos por el 7. No sumamos el ultimo caracter -el que se usa para realizar la validacion-. 
			// Cada digito se multiplica por dos y se suman las cifras que componen el resultado.
			for (int i = 1; i < 9; i += 2) {
				digito = Character.digit(cif.charAt(i), 10);
				if (digito < 0) {
					return false;
				}
				nn = 2 * digito;
				if (nn > 9) {
					// Adds the two digits of the doubled value: 7 doubles to 14, which counts as
					// 5.
					nn = 1 + (nn - 10);
				}
				nonB += nn;
			}

			// Sumamos A + B y nos quedamos con el digito de las unidades.
			int partialC = parA + nonB;

			int digitE = partialC % 10;
			// The amount that brings the sum up to the next multiple of 10, 0 when it already is
			// one.
			int digitD = (digitE > 0) ? 10 - digitE : 0;
			
			char beginChar = cif.charAt(0);
			char endChar = cif.charAt(8);
			
			// A prefix in ABEH needs a digit, one in KPQS needs a letter, others accept either.
			// Example: "B1234567" sums 12 + 14 = 26, so D is 4 and "B12345674" is valid.
			return (CONTROL_ONLY_NUMBERS.indexOf(beginChar) < 0 && CONTROL_NUMBER_TO_CHARACTER.charAt(digitD) == endChar)
					|| (CONTROL_SOLO_CHARACTERS.indexOf(beginChar) < 0 && digitD == Character.digit(endChar, 10));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Verifica si el NIE pasado por parametro es o no valido
	 * @param nie El NIE a comprobar
	 * @return true si el NIE es valido, false en caso contrario
	 */
	public static boolean isNifValid(String nie) {
		try{
			String foreignerLetter = nie.substring(0, 1);
			
			if (!isNIFLetter(foreignerLetter)) {
				return false;
			}
			// The seven digits after the letter; with the check letter the value must be 9
			// characters long.
			String numericPart = nie.substring(1, 8);
			// X, Y and Z stand for 0, 1 and 2 in front of the number; K, L and M add nothing.
			int prefix = "XYZ".indexOf(foreignerLetter.toUpperCase());
			
			// Example: "X1234567" checks 01234567, and 1234567 % 23 is 19, which gives L, so
			// "X1234567L" is valid.
			return (foreignerLetter
					+ numericPart
					+ NIF_STRING_ASOCIATION.charAt(Integer.valueOf((prefix < 0 ? "" : prefix) + numericPart)%23))
					.equalsIgnoreCase(nie);
		}catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Comprueba si el caracter es una letra del NIF
	 * @param letter El carcater a comprobar
	 * @return true si es es una letra del NIF o false en caso contrario.
	 */
	private static boolean isNIFLetter(String letter){
		for (String nifLetter : NIF_LETTERS) {
			if(nifLetter.equalsIgnoreCase(letter)){
				return true;
			}
		}
		return false;
	}

}
