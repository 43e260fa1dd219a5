/*
 * Checks the clock tree model against the stub database: frequency flow through multiplexers and
 * arithmetic operators, limits and the error set, the view's resolvers, enabling from parameters,
 * timer multipliers, the HCLK solver and package-selected entries. JUnit builds a new instance per
 * test, so each test starts from its own tree in the field.
 */
package com.st.microxplorer.plugins.clock;

import static com.st.microxplorer.plugins.clock.ClockTestSupport.*;
import static org.junit.Assert.*;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugins.clock.model.ClockTree;
import com.st.microxplorer.plugins.clock.model.clocktree.ActiveOutput;
import com.st.microxplorer.plugins.clock.model.clocktree.ArithmeticOperator;
import com.st.microxplorer.plugins.clock.model.clocktree.Element;
import com.st.microxplorer.plugins.clock.model.clocktree.Multiplexer;
import com.st.microxplorer.plugins.clock.model.clocktree.TLabel;
import com.st.microxplorer.plugins.clock.model.clocktree.VariedSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** The clock tree rules the other tests rest on, on the model of a fresh MCU. */
public class ClockRulesTest {

	private ClockTree tree = model();

	@After
	public void defaultDataBase() {
		// Removes the override set by packageConditionsSelectEntries, so tests run after it read
		// the default database.
		System.clearProperty("mx.db");
	}

	private Multiplexer mux(String name, String signal) {
		Multiplexer mux = (Multiplexer) element(tree, name);
		// An unknown signal id gives null, and setSelectedInput then leaves the selection
		// unchanged.
		mux.setSelectedInput(mux.getInputConnBySignalId(signal));
		return mux;
	}

	private ArithmeticOperator op(String name, double value) {
		ArithmeticOperator operator = (ArithmeticOperator) element(tree, name);
		operator.setValue(value);
		return operator;
	}

	private static void set(String parameter, String value) {
		Mcu.getMcu().getRCCService().setParameterValue(parameter, value);
	}

	private static Set<Element> only(Element element) {
		return new HashSet<Element>(Arrays.asList(element));
	}

	private TLabel label(String text) {
		for (TLabel label : tree.getLabels()) {
			if (label.getText().equals(text)) {
				return label;
			}
		}
		return null;
	}

	@Test
	public void frequencyFlowsThroughMultiplexersDivisorsAndMultiplicators() {
		// Traced: PLLM 2 giving 4 MHz means HSE is 8 MHz; times 20 gives 80 MHz, and /4 gives 20
		// MHz SYSCLK and HCLK. AHB /2 then halves APB2 to 10 MHz.
		mux("PLLSourceMux", "HSE");
		op("PLLM", 2);
		op("PLLN", 20);
		op("PLLR", 4);
		mux("SysClkSource", "PLLCLK");
		assertEquals(4, mhz("VCOInputFreq_Value"), 1e-9);
		assertEquals(80, mhz("VCOOutputFreq_Value"), 1e-9);
		assertEquals(20, mhz("SYSCLKFreq_VALUE"), 1e-9);
		assertEquals(20, mhz("HCLKFreq_Value"), 1e-9);
		op("AHBPrescaler", 2);
		assertEquals(10, mhz("APB2Freq_Value"), 1e-9);
		((VariedSource) element(tree, "HSE")).setSourceFrequency(16e6);
		// Doubling HSE to 16 MHz gives 8 MHz at the VCO input and a 40 MHz SYSCLK, which AHB /2
		// brings back to 20 MHz.
		assertEquals(8, mhz("VCOInputFreq_Value"), 1e-9);
		assertEquals(20, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals(20e6, element(tree, "APB1Output").getOutputFrequency(), 1e-3);
		mux("SysClkSource", "MSI");
		// 2 MHz after AHB /2 means MSI runs at 4 MHz.
		assertEquals(2, mhz("HCLKFreq_Value"), 1e-9);
	}

	@Test
	public void limitsAreCheckedAndZeroHzIsNoError() {
		Element pllm = element(tree, "PLLM"), hclk = element(tree, "AHBOutput"), hse = element(tree, "HSE");
		// Both bounds are inclusive, so PLLM accepts 4 and 16 MHz, and zero passes every check.
		assertTrue(pllm.checkConstraints(4e6) && pllm.checkConstraints(16e6) && pllm.checkConstraints(0));
		assertFalse(pllm.checkConstraints(3.9e6) || pllm.checkConstraints(16.1e6));
		assertTrue(hclk.checkConstraints(80e6) && hclk.checkConstraints(0));
		assertFalse(hclk.checkConstraints(80.1e6));
		assertTrue(hse.checkConstraints(48e6) && hse.checkConstraints(0));
		assertFalse(hse.checkConstraints(3e6));
		Element msi = element(tree, "MSIRC");
		assertTrue(msi.checkConstraints(48e6) && msi.checkConstraints(0));
		// MSI accepts only listed frequencies, so 5 MHz fails although 48 MHz passes.
		assertFalse("not a listed MSI value", msi.checkConstraints(5e6));

		mux("PLLSourceMux", "HSE");
		((VariedSource) hse).setSourceFrequency(48e6);
		tree.refreshErronousElementList();
		// With 48 MHz over PLLM's 16 MHz bound, the error set is exactly the three PLL operators.
		assertEquals(new HashSet<Element>(Arrays.asList(pllm, element(tree, "PLLN"), element(tree, "PLLR"))),
				tree.getErronousElement());
		assertTrue(pllm.getConstraintsMessage().endsWith(": >= 4 MHz ; 16 MHz"));
		assertTrue(element(tree, "PLLR").getConstraintsMessage().endsWith(" =< 80 MHz"));
	}

	@Test
	public void resolverReadsTheConstraintMessages() {
		ClockTreeView view = new ClockTreeView(new ClockConfigurationView());
		mux("PLLSourceMux", "HSE");
		((VariedSource) element(tree, "HSE")).setSourceFrequency(48e6);
		view.resolveErroneousArithmeticOperators(new HashSet<Element>(only(element(tree, "PLLM"))));
		// 48 / 3 = 16 MHz is the first division within 4 to 16 MHz, since /1 and /2 give 48 and 24
		// MHz.
		assertEquals("first PLLM giving 4..16 MHz", "3", rcc("PLLM"));
		assertEquals(16, mhz("VCOInputFreq_Value"), 1e-9);

		mux("PLLSourceMux", "MSI");
		op("PLLM", 1);
		op("PLLN", 86);
		view.resolveErroneousArithmeticOperators(new HashSet<Element>(only(element(tree, "PLLR"))));
		// With MSI at 4 MHz the VCO gives 344 MHz: /4 gives 86 MHz, over the bound, while /6 gives
		// about 57.3 MHz.
		assertEquals("first PLLR giving =< 80 MHz", "RCC_PLLR_DIV6", rcc("PLLR"));
	}

	@Test
	public void multiplexerOnADisabledSourceIsAnError() {
		Multiplexer pllSource = mux("PLLSourceMux", "HSE");
		Multiplexer sysClk = (Multiplexer) element(tree, "SysClkSource");
		set("HSEState", "RCC_HSE_OFF");
		tree.updateElementsState();
		assertTrue(pllSource.isErronousMultiplexer());
		assertTrue(tree.getErronousElement().contains(pllSource));
		assertFalse(sysClk.isErronousMultiplexer());
		// The one-argument form asks about an input not selected yet: choosing HSE now would be an
		// error.
		assertTrue(sysClk.isErronousMultiplexer(element(tree, "HSE")));
		new ClockTreeView(new ClockConfigurationView())
				.resolveErroneousMuliplexers(new HashSet<Element>(only(pllSource)));
		// The resolver moves the PLL source to the enabled MSI, after which no element is in
		// error.
		assertEquals("RCC_PLLSOURCE_MSI", rcc("PLLSource"));
		tree.refreshErronousElementList();
		assertTrue(tree.getErronousElement().isEmpty());
	}

	@Test
	public void enabledStateFollowsParameters() {
		Element mco = element(tree, "MCOOutput"), hse = element(tree, "HSE");
		assertFalse(mco.isEnabledElement());
		assertFalse(label("MCO (MHz)").isEnabledLabel());
		mux("SysClkSource", "PLLCLK");
		op("PLLN", 86);
		tree.refreshErronousElementList();
		// Errors are counted only for enabled elements, so the MCO output stays out of the set
		// until MCOEnabled turns it on.
		assertFalse("a disabled output is not checked", tree.getErronousElement().contains(mco));
		set("MCOEnabled", "true");
		tree.updateElementsState();
		assertTrue(mco.isEnabledElement());
		assertTrue(label("MCO (MHz)").isEnabledLabel());
		assertTrue(tree.getErronousElement().contains(mco));
		assertTrue(hse.isEnabledElement());
		set("HSEState", "RCC_HSE_OFF");
		tree.updateElementsState();
		assertFalse(hse.isEnabledElement());
		set("HSEState", "RCC_HSE_BYPASS");
		tree.updateElementsState();
		assertTrue(hse.isEnabledElement());
	}

	@Test
	public void timerMultiplierFollowsItsApbPrescaler() {
		for (String apb : new String[] { "APB1", "APB2" }) {
			for (double divider : new double[] { 2, 16, 1 }) {
				op(apb + "Prescaler", divider);
				// The multiplier is 1 for an undivided APB and 2 otherwise, compared as text such
				// as 2.0; /16 gives 4 / 16 × 2 = 0.5 MHz, and ending on 1 checks that it falls
				// back.
				double multiplier = divider == 1 ? 1 : 2;
				assertEquals(apb + " /" + divider, String.valueOf(multiplier),
						((ArithmeticOperator) element(tree, apb + "TimMultiplier")).getValue());
				assertEquals(4 / divider * multiplier, mhz(apb + "TimFreq_Value"), 1e-9);
			}
		}
	}

	@Test
	public void solverReachesReachableHclkOnly() {
		ActiveOutput hclk = (ActiveOutput) element(tree, "AHBOutput");
		// The solver reaches an exact 80 MHz HCLK through the PLL and leaves no element in error.
		assertTrue(hclk.findClockSolution(80));
		assertEquals(80, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals("RCC_SYSCLKSOURCE_PLLCLK", rcc("SYSCLKSource"));
		assertTrue(tree.getErronousElement().isEmpty());
		assertTrue(hclk.findClockSolution(72));
		assertEquals(72, mhz("HCLKFreq_Value"), 1e-9);
		assertFalse("above 80 MHz", hclk.findClockSolution(100));
		// A failed search keeps the last solution, 72 MHz, in place.
		assertFalse("no exact setting", hclk.findClockSolution(79.99));
		assertEquals(72, mhz("HCLKFreq_Value"), 1e-9);
		assertEquals(72e6, hclk.getOutputFrequency(), 1e-3);
	}

	@Test
	public void packageConditionsSelectEntries() throws Exception {
		assertNotNull(element(tree, "MCOOutput"));
		assertNull(element(tree, "LSCOOutput"));
		assertNull(label("LSCO pin"));

		Path db = Files.createTempDirectory("db");
		Files.createDirectories(db.resolve("plugins/clock"));
		Files.copy(new File("stubs/db/plugins/clock/DEMO32L4.xml").toPath(), db.resolve("plugins/clock/DEMO32L4.xml"));
		String mcu = new String(Files.readAllBytes(new File("stubs/db/mcu.xml").toPath()), "UTF-8");
		// Only the package attribute changes in the copied file, so the swap of MCO for LSCO comes
		// from the package conditions of the clock entries.
		Files.write(db.resolve("mcu.xml"), mcu.replace("Package=\"LQFP64\"", "Package=\"UFQFPN32\"").getBytes("UTF-8"));
		System.setProperty("mx.db", db.toString());
		tree = model();
		assertEquals("UFQFPN32", Mcu.getMcu().getPackage());
		assertNull(element(tree, "MCOOutput"));
		assertNotNull(element(tree, "LSCOOutput"));
		assertNotNull(label("LSCO pin"));
	}
}
