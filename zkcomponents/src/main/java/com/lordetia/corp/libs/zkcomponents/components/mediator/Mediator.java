package com.lordetia.corp.libs.zkcomponents.components.mediator;

import org.zkoss.zk.ui.event.Event;

/**
 * Usado com os componentes que fazem o papel de mediador entre eventos. Eventos que não precisam ser
 * tratados na camada ZK devem ser passados ao mediador mais próximo quando possível.
 * <p>
 * Com isso é possível passar eventos de componentes específicos - como componentes de ordenação de uma
 * tabela, componentes de filtragem, etc - para os componentes pesadões, sem precisar dar bulling com o 
 * usuário, fazendo coisas como tirar e recolocar o grid de uma div, etc.
 * @see {@link MediatorUtils}
 */
public interface Mediator {
	/**
	 * Receives an event that a child component has delegated upward instead of handling it.
	 */
	public void mediate(Event event);
}
