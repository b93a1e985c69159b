package cn.velmeria.health.view.appointment; public class PaymentChoiceView extends android.view.View { public PaymentChoiceView(android.content.Context c){super(c);} }
