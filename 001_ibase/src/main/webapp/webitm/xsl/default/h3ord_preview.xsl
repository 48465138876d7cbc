<?xml version="1.0" encoding="UTF-8"?>
<!-- Summary (preview) of an h3ord transaction: the order header and its lines (SummaryServlet GET_SUMMARY_XML). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<div class="summary">
			<xsl:for-each select="//Detail1">
				<h3><xsl:value-of select="tran_id"/> - <xsl:value-of select="descr"/></h3>
			</xsl:for-each>
			<table>
				<xsl:for-each select="//Detail2">
					<tr><td><xsl:value-of select="line_no"/></td><td><xsl:value-of select="item_descr"/></td><td><xsl:value-of select="qty"/></td></tr>
				</xsl:for-each>
			</table>
		</div>
	</xsl:template>
</xsl:stylesheet>
